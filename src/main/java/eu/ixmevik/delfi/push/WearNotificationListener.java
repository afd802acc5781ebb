package eu.ixmevik.delfi.push;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import eu.ixmevik.delfi.common.notification.Constants;
import eu.ixmevik.delfi.layout.ArticleActivity;

import java.util.List;

public class WearNotificationListener extends WearableListenerService {
    private static final String TAG = "WearNotificationListener";

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);

        if (Constants.OPEN_APP_PATH.equals(messageEvent.getPath())) {
            // The message payload is the URL bytes, decoded with the platform default charset.
            String url = new String(messageEvent.getData());

            Intent articleIntent = new Intent(getApplicationContext(), ArticleActivity.class);
            articleIntent.putExtra("url", url);
            articleIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(articleIntent);

        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        for (DataEvent event : dataEvents) {
            // Only deletions matter: removing a notification item on one device cancels the
            // matching local notification.
            if (event.getType() == DataEvent.TYPE_DELETED) {
                DataItem item = event.getDataItem();
                final Uri data = item.getUri();

                final List<String> pathSegments = data.getPathSegments();
                // Expects a path of the form /notification/<id>; any other shape is skipped.
                if (pathSegments != null && pathSegments.size() == 2) {
                    String type = pathSegments.get(0);
                    if (TextUtils.equals(type, Constants.NOTIFICATION_PATH)) {
                        // A non-numeric id segment throws NumberFormatException and ends
                        // processing of the remaining events.
                        int notificationId = Integer.parseInt(pathSegments.get(1));
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(notificationId);
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Other intents, or a DISMISS without a notificationId extra, fall through to the default
        // handling.
        if (intent != null && Constants.ACTION_DISMISS.equals(intent.getAction())) {
            int notificationId = intent.getIntExtra(Constants.NOTIFICATION_ID, -1);
            if (notificationId != -1) {
                dismissWearableNotification(notificationId);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void dismissWearableNotification(final int notificationId) {
        // blockingConnect and await block, so they must not run on the main thread where
        // onStartCommand is called.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GoogleApiClient googleApiClient =
                        new GoogleApiClient.Builder(getApplicationContext()).addApi(Wearable.API).build();

                ConnectionResult connectionResult = googleApiClient.blockingConnect();
                if (!connectionResult.isSuccess()) {
                    Log.e(TAG, "dismissWearableNotification: could not connect to GoogleApiClient");
                    return;
                }

                final Uri.Builder uriBuilder = new Uri.Builder();
                // Builds wear:/notification/<id>, the same two-segment path that onDataChanged
                // parses on the receiving side.
                Uri uri = uriBuilder.scheme("wear").path(Constants.NOTIFICATION_PATH).appendPath("" + notificationId).build();
                Wearable.DataApi.deleteDataItems(googleApiClient, uri).await();

                // Skipped when connecting fails, because the early return happens before this
                // call.
                googleApiClient.disconnect();
            }
        }).start();
    }
}
