/*
 * Feeds data messages with "notification" and "link" entries to MyFIrebaseMessagingService and
 * checks three outcomes. Without consent the message is dropped. With MainActivity running, the
 * service starts an activity whose intent the test hands back to MainActivity, which shows the
 * message in a dialog whose OK opens the link. With no activity running, a notification is posted
 * whose tap intent opens SplashActivity and carries the same message and link.
 */
package solriro.seedpaper.com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

import solriro.seedpaper.com.app.fcm.MyFIrebaseMessagingService;
import solriro.seedpaper.com.app.views.MainActivity;
import solriro.seedpaper.com.app.views.SplashActivity;

public class PushMessageTest extends AppTestBase {
    /**
     * A goods-detail page under SITE, which the tests expect to open in the detail domain.
     */
    private static final String LINK = SITE + "/goods/goodsDetail.do?no=9";

    private static void receive(String message, String link) {
        Map<String, String> data = new HashMap<>();
        data.put("notification", message);
        data.put("link", link);
        // Each call builds and creates a new service through Robolectric, then passes the message
        // straight to onMessageReceived.
        Robolectric.buildService(MyFIrebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage("m-1", data));
        idle();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void ignoredUnlessTheUserAgreed() {
        prefs().putHasAgreedForPushRegistration(false);
        receive("신상품 입고", LINK);
        // The first message arrives with no activity running, and without consent no notification
        // may be posted.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        MainActivity main = startMain();
        receive("신상품 입고", LINK);
        // With MainActivity running, the same message must not start any activity either.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void inTheForegroundMainShowsTheMessageAndOkOpensTheLink() {
        prefs().putHasAgreedForPushRegistration(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        receive("신상품 입고", LINK);
        // Robolectric only records started activities. The test therefore hands the intent the
        // service started back to the running MainActivity as a new intent.
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("신상품 입고", shadowOf(dialog).getMessage());
        // Pressing OK is expected to switch the top screen to the detail domain and load LINK.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Enums.DomainIds.detail, top(controller.get()).getDomainId());
        assertEquals(LINK, loaded(controller.get()));
    }

    @Test
    public void inTheBackgroundANotificationOpensSplashWithTheMessage() {
        prefs().putHasAgreedForPushRegistration(true);
        receive("신상품 입고", LINK);

        // No MainActivity runs in this test, so the message must arrive as a notification rather
        // than a dialog.
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("신상품 입고", shadowOf(notification).getContentText());
        // getSavedIntent reads the intent wrapped in the PendingIntent without sending it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("신상품 입고", open.getStringExtra("notification"));
        assertEquals(LINK, open.getStringExtra("link"));
    }
}
