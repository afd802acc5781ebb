/*
 * Passes itself to the given activity's lifecycle on construction; at every pause it calls g() on
 * any held dialog and then drops the reference, so a later pause finds no dialog.
 */
package eu.ixmevik.webcontainer.utils;

import androidx.appcompat.app.i_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import eu.ixmevik.webcontainer.ui.screens.MainActivity;

public final class PushNotificationPermissionDialog implements LifecycleObserver {
	public i_2 dialog;

	public PushNotificationPermissionDialog(MainActivity activity) {
		activity.getLifecycle().a(this);
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	public final void onPause() {
		if (dialog != null) dialog.g();
		dialog = null;
	}
}
