package solriro.seedpaper.com.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import storefront.PushInfoServer;
import solriro.seedpaper.com.app.utils.PreferenceUtil;
import solriro.seedpaper.com.app.views.MainActivity;
import solriro.seedpaper.com.app.views.SplashActivity;

/** The start: runs the app in Robolectric as Android would (mvn -B test -Dtest=StartApp). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PushInfoServer server = new PushInfoServer();
        PreferenceUtil.instance(RuntimeEnvironment.getApplication()).putUrl(server.address());
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + shadowOf(consent).getMessage());
        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent main = null;
        for (int i = 0; main == null && i < 100; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            main = shadowOf(splash).getNextStartedActivity();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Main page: " + shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        String token = FirebaseInstanceId.getInstance().getToken();
        System.out.println("Server stored: deviceToken=" + token + " isPushEnabled=" + server.pushEnabled(token));
        server.stop();
    }
}
