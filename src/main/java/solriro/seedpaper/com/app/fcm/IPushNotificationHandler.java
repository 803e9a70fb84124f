package solriro.seedpaper.com.app.fcm;

import java.util.Map;

/**
 * Handles Push notification.
 */
public interface IPushNotificationHandler {
  /**
   * Notified when push notification is received on this device.
   */
  public void onPushNotificationReceived(Map<String, String> data);
}
