/*
 * Launches SplashActivity with or without push extras and checks the first-launch consent dialog:
 * what is stored and sent for each answer, and how the push is passed on. The consent is sent only
 * when the Play services package is installed. The extras are forwarded to MainActivity, or, when
 * MainActivity already runs, shown there as a dialog whose OK opens the link.
 */
package solriro.seedpaper.com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import solriro.seedpaper.com.app.views.MainActivity;
import solriro.seedpaper.com.app.views.SplashActivity;

public class SplashTest extends AppTestBase {
    private static final String LINK = SITE + "/goods/goodsDetail.do?no=7";
    /**
     * Read from the FirebaseInstanceId singleton, the same source the app uses, so server lookups
     * find the token the app sent.
     */
    private final String token = FirebaseInstanceId.getInstance().getToken();

    private SplashActivity launch(String message, String link) {
        // The extras use the same "notification" and "link" keys the notification's intent
        // carries.
        Intent intent = new Intent(app(), SplashActivity.class).putExtra("notification", message).putExtra("link", link);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * Clicks the given button on the newest dialog, waits for its work, and returns the dialog so
     * its message can be checked.
     */
    private AlertDialog answerConsent(int button) {
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        consent.getButton(button).performClick();
        idle();
        return consent;
    }

    @Test
    public void firstLaunchAsksConsentSendsItAndOpensMainWithThePush() throws Exception {
        startServer();
        // Installing the package makes the Play services check pass;
        // withoutPlayServicesNothingIsSent leaves it out.
        installPackage("com.google.android.gms");
        SplashActivity splash = launch("봄 세일", LINK);
        AlertDialog consent = answerConsent(AlertDialog.BUTTON_POSITIVE);

        assertEquals(app().getString(R.string.common_agree_to_push), shadowOf(consent).getMessage());
        // The consent dialog must not close without an answer.
        assertFalse(shadowOf(consent).isCancelable());
        assertTrue(prefs().getAgreedForPushRegistration());
        assertEquals(Boolean.TRUE, server.pushEnabled(token));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("봄 세일", main.getStringExtra("notification"));
        assertEquals(LINK, main.getStringExtra("link"));
        // Splash must pass the same extras on to MainActivity and finish itself.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void answerNoIsStoredAndSentAsNo() throws Exception {
        startServer();
        installPackage("com.google.android.gms");
        // Null extras stand for an ordinary launch with no push.
        launch(null, null);
        answerConsent(AlertDialog.BUTTON_NEGATIVE);

        assertTrue(prefs().hasAgreedForPushRegistration());
        assertFalse(prefs().getAgreedForPushRegistration());
        assertEquals(Boolean.FALSE, server.pushEnabled(token));
    }

    @Test
    public void withoutPlayServicesNothingIsSent() throws Exception {
        startServer();
        launch(null, null);
        answerConsent(AlertDialog.BUTTON_POSITIVE);

        // Without Play services the server never hears of the token, but the need-to-update flag
        // stays set so the update can be sent later.
        assertNull(server.pushEnabled(token));
        assertTrue(prefs().getNeedToUpdateDeviceToken());
    }

    @Test
    public void whenTheAppRunsThePushShowsOnTheLastScreenAndItsLinkOpens() {
        MainActivity main = startMain();
        SplashActivity splash = launch("봄 세일", LINK);
        // With MainActivity already running, Splash is expected to finish at once and show the
        // push on that screen.
        assertTrue(splash.isFinishing());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("봄 세일", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Enums.DomainIds.detail, top(main).getDomainId());
        assertEquals(LINK, loaded(main));
    }
}
