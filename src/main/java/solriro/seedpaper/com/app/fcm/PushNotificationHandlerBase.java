package solriro.seedpaper.com.app.fcm;

import java.util.Map;

/**
 * Handles push notification.
 */
public abstract class PushNotificationHandlerBase implements IPushNotificationHandler {
  /**
   * Routing is decided when the push arrives. If the user agreed, it is shown in-app while the app
   * is foreground and posted to the notification center otherwise.
   */
  protected void processNotification(final Map<String, String> data) {
    if (getAgreedForPushRegistration() == false) {
      // User never agreed for push notification, so the incoming push notification is ignored.
      return;
    }

    // A push is never both shown and posted; exactly one of the two runs.
    if (isAppForeground()) {
      showDialog(data);
    } else {
      postNotification(data);
    }
  }

  /**
   * Gets if the application is foreground.
   *
   * @return True is foreground. False otherwise.
   */
  protected abstract boolean isAppForeground();

  /**
   * Gets if user agrees for push notification.
   *
   * @return True is agreed. False otherwise.
   */
  protected abstract boolean getAgreedForPushRegistration();

  /**
   * Shows push notification in-app while the application is foreground.
   *
   * @param data Data of the push message.
   */
  protected abstract void showDialog(final Map<String, String> data);

  /**
   * Post push notification to notification center.
   *
   * @param data Data of the push message.
   */
  protected abstract void postNotification(final Map<String, String> data);
}
