package eu.ixmevik.delfi.layout.channel;

import eu.ixmevik.delfi.model.Reference;

import java.util.Stack;

/**
 * Stack of visited channels, most recent on top.
 */
public class ChannelHistoryTracker {
	
private Stack<Reference> channelHistory = new Stack<>();
	
	private boolean enabled = true;
	
	public void track (Reference reference) {
		
		// Push only if enabled
		if (enabled)
			
			// Push the reference to the stack
			channelHistory.push(reference);
	}
	
	public boolean isEmpty () {
		return channelHistory.isEmpty();
	}
	
	/**
	 * Throws EmptyStackException when empty, so check isEmpty first.
	 */
	public Reference previousChannel () {
		
		// Remove the next item from the stack
		return channelHistory.pop();
	}

	// Methods for temporarily enabling and disabling the history
	public void disable () {
		enabled = false;
	}
	
	public void enable () {
		enabled = true;
	}

	public boolean isEnabled() { return enabled; }
}
