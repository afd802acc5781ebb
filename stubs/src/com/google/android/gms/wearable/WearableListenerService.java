// Part of the stand-in for the watch link (a device; the served wearable library cannot share the
// class path with Google Analytics 8.4.0's basement). Data items, messages and nodes live in Wearable.
// The host (the watch link) calls onDataChanged and onMessageReceived.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
