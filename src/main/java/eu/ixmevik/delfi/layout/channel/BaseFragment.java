package eu.ixmevik.delfi.layout.channel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import eu.ixmevik.delfi.layout.BaseActivity;
import eu.ixmevik.delfi.model.Reference;

import lv.delfi.R;

/**
 * Channel page that loads on view creation, on pull-to-refresh, and on resume after a long pause.
 */
abstract public class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	SwipeRefreshLayout swipeView;
	
	// Time of the last pause in milliseconds
	long pauseTimestamp = currentTimeMillis();
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		FragmentActivity activity = getActivity();
		if (activity instanceof BaseActivity){
			((BaseActivity) activity).setHeaderButtons(Reference.fromString(getArguments().getString("reference")));
		}
	};
	
	public void notifyDataSetChanged() { };

	@Override
	public void onRefresh() {
		loadChannel();
	}

	@Override
	public void onPause() {
		
		// Set the time of pause
		pauseTimestamp = currentTimeMillis();
		
		super.onPause();
	}

	@Override
	public void onResume() {
		
		// Check if the time delta is more than 15 minutes
		if (currentTimeMillis() - pauseTimestamp > 15 * 60 * 1000)
			
			// If so, reload the channel
			onRefresh();
		
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadChannel();
	}

	abstract public void scrollUp();

	abstract protected void loadChannel();
	
	/**
	 * swipeView must be assigned by the subclass before this is called.
	 */
	protected void setUpSwipeView() {
		swipeView.setColorSchemeResources(R.color.delfi_secondary);
		swipeView.setOnRefreshListener(this);
	}
	
	// Helper method for getting the current system time
	long currentTimeMillis() {
		return System.currentTimeMillis();
	}
}
