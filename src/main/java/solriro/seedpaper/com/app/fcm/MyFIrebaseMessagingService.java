/*
 * Receives Firebase Cloud Messaging messages, logs their id, notification part and data payload,
 * and passes the data map to the push handler that MyApplication supplies.
 */
package solriro.seedpaper.com.app.fcm;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import solriro.seedpaper.com.app.MyApplication;

public class MyFIrebaseMessagingService extends FirebaseMessagingService {
  public MyFIrebaseMessagingService() {
  }

  /**
   * Called when message is received.
   *
   * @param remoteMessage Remote message that has been received.
   */
  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);

    String messageId = remoteMessage.getMessageId();

    Log.d("SolriRo", "FCM Message Id: " + messageId);
    Log.d("SolriRo", "FCM Notification Message: " + remoteMessage.getNotification());
    Log.d("SolriRo", "FCM Data Message: " + remoteMessage.getData());

    // The handler is fetched from MyApplication on each message. Only the data map is forwarded;
    // the notification part is logged but not passed on.
    IPushNotificationHandler pushHandler = MyApplication.getPushNotificationHandler();
    pushHandler.onPushNotificationReceived(remoteMessage.getData());
  }
}
