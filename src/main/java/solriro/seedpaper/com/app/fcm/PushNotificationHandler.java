/*
 * Turns an incoming push data map into either an in-app screen or a system notification, after the
 * base class has checked agreement and foreground state. The application is held weakly and
 * supplies strings, preferences and the notification service. The lifecycle handler from
 * MyApplication gives foreground state and the last visible activity. The keys read are
 * "notification" for the text and "link" for an optional URL.
 */
package solriro.seedpaper.com.app.fcm;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.lang.ref.WeakReference;
import java.util.Map;

import solriro.seedpaper.com.app.MyApplication;
import solriro.seedpaper.com.app.R;
import solriro.seedpaper.com.app.utils.PreferenceUtil;
import solriro.seedpaper.com.app.views.MainActivity;
import solriro.seedpaper.com.app.views.SplashActivity;

/**
 * Handles push notification. If the application is in background, the push will be posted to
 * notification center, otherwise it is forwarded to the main screen in-app.
 */
public class PushNotificationHandler extends PushNotificationHandlerBase {
  /**
   * Notification id counter, advanced before each post, so the first notification gets id 2.
   */
  private int notificationId = 1;
  private final String appName;

  private WeakReference<MyApplication> myAppRef;

  public PushNotificationHandler(MyApplication myApp) {
    myAppRef = new WeakReference<MyApplication>(myApp);
    appName = myApp.getString(R.string.app_name);
  }

  @Override
  public void onPushNotificationReceived(final Map<String, String> data) {
    processNotification(data);
  }

  @Override
  protected boolean isAppForeground() {
    return MyApplication.getAppLifeCycleHandler().isApplicationInForeground();
  }

  @Override
  protected boolean getAgreedForPushRegistration() {
    return PreferenceUtil.instance(myAppRef.get()).getAgreedForPushRegistration();
  }

  @Override
  protected void showDialog(final Map<String, String> data) {
    final String message = data.get("notification");
    final Activity lastVisibleActivity = MyApplication.getAppLifeCycleHandler().lastVisibleActivity();

    // Nothing is shown without both a visible activity and a "notification" value. The work is
    // posted to that activity's UI thread because FCM calls onMessageReceived on a background
    // thread.
    if (lastVisibleActivity != null && message != null) {
      lastVisibleActivity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Intent intent = new Intent(lastVisibleActivity, MainActivity.class);
          // SINGLE_TOP hands the intent to an existing MainActivity at the top of the stack
          // instead of creating another.
          intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
          intent.putExtra("notification", message);
          String strUrl = data.get("link");
          if (strUrl != null && !strUrl.isEmpty()) {
            intent.putExtra("link", strUrl);
          }
          lastVisibleActivity.startActivity(intent);
        }
      });
    }

  }

  @Override
  protected void postNotification(Map<String, String> data) {
    Application app = this.myAppRef.get();

    Intent intent = new Intent(app, SplashActivity.class);

    // Each notification gets its own id so earlier ones are not replaced
    if (this.notificationId<Integer.MAX_VALUE-1)
      this.notificationId++;
    else
      this.notificationId = 0;

    String message = data.get("notification");
    String strUrl = data.get("link");
    // The link extra is set here even when the data has no "link" key.
    intent.putExtra("notification", message);
    intent.putExtra("link", strUrl);

    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

    // The notification id doubles as the request code, so each PendingIntent stays distinct and
    // FLAG_UPDATE_CURRENT does not overwrite another notification's extras. Ids wrap to 0 after
    // Integer.MAX_VALUE - 1.
    PendingIntent pendingIntent = PendingIntent.getActivity(app, this.notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

    // API 21 and above use the dedicated notification icon; older versions fall back to the
    // launcher icon.
    int pushNotificationIconResources = Build.VERSION.SDK_INT >= 21 ? R.mipmap.ic_notification : R.mipmap.ic_launcher;
    NotificationManager mNotificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Big-text style shows the full message when the notification is expanded. Auto-cancel removes
    // it on tap, and the vibrate pattern waits 0 ms and then vibrates for 500 ms.
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app)
        .setSmallIcon(pushNotificationIconResources)
        .setContentTitle(appName)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
        .setContentText(message)
        .setAutoCancel(true)
        .setVibrate(new long[]{0, 500});


    mBuilder.setContentIntent(pendingIntent);
    mNotificationManager.notify(notificationId, mBuilder.build());

  }

}
