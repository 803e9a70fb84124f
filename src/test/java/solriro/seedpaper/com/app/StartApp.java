/*
 * Runs the start-up path once, asserting nothing: it answers yes to consent on the splash screen,
 * then builds MainActivity from the intent Splash started. It prints the dialog text, the first
 * page loaded and what the server stored for this device's token.
 */
package solriro.seedpaper.com.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import solriro.seedpaper.com.app.views.MainActivity;
import solriro.seedpaper.com.app.views.SplashActivity;

/** The start: runs the app in Robolectric as Android would (mvn -B test -Dtest=StartApp). */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        startServer();
        // Without this package the Play services check fails and the token is never sent.
        installPackage("com.google.android.gms");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + shadowOf(consent).getMessage());
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Robolectric does not start the next activity itself, so MainActivity is built from the
        // intent Splash recorded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        System.out.println("Main page: " + shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        String token = FirebaseInstanceId.getInstance().getToken();
        System.out.println("Server stored: deviceToken=" + token + " isPushEnabled=" + server.pushEnabled(token));
    }
}
