package eu.ixmevik.delfi.push;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import eu.ixmevik.delfi.layout.MainActivity;

// Launches the app when requested from an Android Wear device
public class ListenerServiceFromWear extends WearableListenerService {
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
//        1. app path is passed in the path
        if(messageEvent.getPath().equals("launchAppFromWearMessageEvent")){
//            2. create intent with main activity as the receiving activity, started in a new task
            Intent myIntent = new Intent(this, MainActivity.class);
            // Required because a Service has no activity task of its own to start the activity in.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

//            3. Start the app and send intent
            startActivity(myIntent);
        }
    }
}
