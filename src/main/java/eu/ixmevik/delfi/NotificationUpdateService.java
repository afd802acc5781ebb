/*
 * Mirrors synced data items as local notifications and carries the user's actions on them back
 * over the Wearable APIs. onDataChanged turns each changed item into a notification whose open
 * action and delete intent both point back at this service, so onStartCommand receives them. A
 * dismissal deletes the matching data item on a worker thread. The resulting deletion event,
 * arriving in onDataChanged, cancels the notification by id. The open action instead sends the
 * article URL as a message to every connected node.
 */
package eu.ixmevik.delfi;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import eu.ixmevik.delfi.common.notification.Constants;
import eu.ixmevik.delfi.common.notification.NotificationData;

import java.util.List;

public class NotificationUpdateService extends WearableListenerService {

	private static final String TAG = NotificationUpdateService.class.getSimpleName();

	/**
	 * Private action used only by the open-in-phone pending intent built below; it routes that tap
	 * back into onStartCommand.
	 */
	private static final String ACTION_OPEN_APP = "eu.ixmevik.delfi.ACTION_OPEN_APP";
	public static final String KEY_ARTICLE_URL = "ARTICLE_URL";

	public NotificationUpdateService() {
	}

	/**
	 * Entry point for the two pending intents built in buildWearableOnlyNotification; the intent
	 * can be null when the system restarts the service, hence the check.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand() called with: " + "intent = [" + intent + "], flags = [" + flags + "], startId = [" + startId + "]");
		if (intent != null) {
			String action = intent.getAction();

			if (Constants.ACTION_DISMISS.equals(action)) {
				// -1 is the fallback when the extra is missing, so an intent without an id is
				// ignored rather than deleting an unrelated item.
				int notificationId = intent.getIntExtra(Constants.NOTIFICATION_ID, -1);
				if (notificationId != -1) {
					dismissPhoneNotification(notificationId);
				}
			} else if (ACTION_OPEN_APP.equals(action)) {
				String articleUrl = intent.getStringExtra(KEY_ARTICLE_URL);
				openArticleOnPhone(articleUrl);
			}

		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Send push notification dismissal to the phone by deleting the notification's data item
	 * (runs on a background thread)
	 */
	private void dismissPhoneNotification(final int notificationId) {
		// blockingConnect and await block the calling thread, so the work runs on a new thread
		// instead of the main thread that delivers onStartCommand.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
						.addApi(Wearable.API).build();

				ConnectionResult connectionResult = googleApiClient.blockingConnect();
				// A failed connect is logged and nothing is deleted.
				if (!connectionResult.isSuccess()) {
					Log.e(TAG, "dismissPhoneNotification: could not connect to GoogleApiClient");
					return;
				}

				// Builds wear:/notification/<id> with no host, which makes deleteDataItems match
				// the item from every node; for id 42 the URI is wear:/notification/42, and each
				// node then sees a TYPE_DELETED event for that path in onDataChanged.
				Uri dataItemUri = new Uri.Builder().scheme("wear").path(Constants.NOTIFICATION_PATH).appendPath(notificationId + "").build();
				Wearable.DataApi.deleteDataItems(googleApiClient, dataItemUri).await();
				googleApiClient.disconnect();
			}
		}).start();
	}

	private void openArticleOnPhone(final String articleUrl) {
		Log.d(TAG, "openArticleOnPhone() called with: " + "url = [" + articleUrl + "]");
		new Thread(new Runnable() {
			@Override
			public void run() {
				GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getApplicationContext())
						.addApi(Wearable.API).build();

				ConnectionResult connectionResult = googleApiClient.blockingConnect();
				if (!connectionResult.isSuccess()) {
					Log.e(TAG, "dismissPhoneNotification: could not connect to GoogleApiClient");
					return;
				}

				// Waits for the list of currently connected nodes; with none, the loop below sends
				// nothing.
				NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();

				for (Node node : nodes.getNodes()) {
					// The payload is just the URL's bytes in the platform default charset, sent
					// under the open_app path.
					Wearable.MessageApi.sendMessage(googleApiClient, node.getId(),
							Constants.OPEN_APP_PATH, articleUrl.getBytes()).await();
				}

				googleApiClient.disconnect();
			}
		}).start();
	}


	@Override
	public void onDataChanged(DataEventBuffer dataEventBuffer) {
		for (DataEvent dataEvent : dataEventBuffer) {
			if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {
				DataMap dataMap = DataMapItem.fromDataItem(dataEvent.getDataItem()).getDataMap();
				buildWearableOnlyNotification(new NotificationData(dataMap));
			} else if (dataEvent.getType() == DataEvent.TYPE_DELETED) {
				// Deleted items carry no data map, so the id comes from the URI path instead:
				// wear:/notification/42 gives segments [notification, 42], passes both checks and
				// cancels notification 42, while any other path is ignored.
				List<String> pathSegments = dataEvent.getDataItem().getUri().getPathSegments();
				if (pathSegments != null) {
					if (pathSegments.size() == 2) {
						if (TextUtils.equals(pathSegments.get(0), Constants.NOTIFICATION_PATH)) {
							int notificationId = Integer.parseInt(pathSegments.get(1));
							NotificationManager notManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							notManager.cancel(notificationId);
						}
					}
				}
			}
		}
	}

	/**
	 * The notification id keys the notify call and both pending intents.
	 */
	private void buildWearableOnlyNotification(NotificationData notificationData) {


		// Build an intent for an action to open the article on the phone
		Intent openIntent = new Intent(this, NotificationUpdateService.class).setAction(ACTION_OPEN_APP);
		openIntent.putExtra(KEY_ARTICLE_URL, notificationData.getArticleUrl());
		// The notification id is the request code, so each notification keeps its own article URL.
		PendingIntent openAppPendingIntent =
				PendingIntent.getService(this, notificationData.getNotificationId(), openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Create the action
		NotificationCompat.Action openInPhoneAction = new NotificationCompat.Action.Builder(
				R.drawable.delfi_icon_512,
				getString(R.string.open_in_mobile), openAppPendingIntent).build();

		// The delete intent targets this same service, so a swipe-away dismissal arrives in
		// onStartCommand as ACTION_DISMISS; it shares its request code with the open intent, but
		// the different action keeps the two PendingIntents distinct.
		Intent dismissIntent = new Intent(this, NotificationUpdateService.class).setAction(Constants.ACTION_DISMISS);
		dismissIntent.putExtra(Constants.NOTIFICATION_ID, notificationData.getNotificationId());

		// The notification id is the request code, so dismissing a notification sends its own id.
		PendingIntent dismissPendingIntent = PendingIntent.getService(this, notificationData.getNotificationId(), dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder notificationBuilderCompat = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.delfi_icon_512)
				.setContentTitle(notificationData.getTitle())
				.setContentText(notificationData.getArticleBody())
				.setDeleteIntent(dismissPendingIntent)
				.addAction(openInPhoneAction);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing the id replaces any notification already shown for it, so repeated data changes
		// update it in place.
		notificationManager.notify(notificationData.getNotificationId(), notificationBuilderCompat.build());
	}
}
