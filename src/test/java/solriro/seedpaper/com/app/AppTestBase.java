/*
 * Shared base for the Robolectric tests: AsyncTask background work runs inline on the calling
 * thread, and static state is reset after each test. Subclasses start MainActivity with startMain
 * and reach the top WebViewFragment and its WebView through top and webView. They drive pages by
 * calling the WebViewClient callbacks directly through bridge and tap. Screen changes are posted
 * to the paused main looper, so helpers that cause them call idle before returning. startServer
 * puts the local PushInfoServer's address in the preference that PushServiceHelper reads on each
 * update.
 */
package solriro.seedpaper.com.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import storefront.PushInfoServer;
import solriro.seedpaper.com.app.utils.PreferenceUtil;
import solriro.seedpaper.com.app.views.MainActivity;
import solriro.seedpaper.com.app.views.webview.JavascriptConnector;
import solriro.seedpaper.com.app.views.webview.WebViewFragment;

/** Runs each test on a fresh app: background tasks run at once, statics are cleared after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Address MainActivity is expected to open when no other address is stored; MainPageTest
     * compares the first loaded URL to it exactly, with no trailing slash.
     */
    protected static final String SITE = "https://www.storefront.example";
    /**
     * Set only by startServer, so it stays null in tests that never start a server; clearStatics
     * checks for that.
     */
    protected PushInfoServer server;

    @Before
    public void runBackgroundTasksAtOnce() {
        // The paused AsyncTask shadow normally queues background work; an executor that calls run
        // inline finishes it before execute returns, leaving only main-looper steps to wait for
        // idle().
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
    }

    @After
    public void clearStatics() throws Exception {
        // PreferenceUtil caches its singleton in the private static _instance; clearing it through
        // reflection makes the next prefs() build one for the next test's application.
        Field instance = PreferenceUtil.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // These static flags are not reset with the application, so each one is set back to false
        // by hand.
        NavigationManager.hasShownInitialPage = false;
        WebViewFragment.hasVisitedLogin = false;
        if (server != null) {
            server.stop();
        }
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected PreferenceUtil prefs() {
        return PreferenceUtil.instance(app());
    }

    /** The push-info stand-in, with the app's address setting pointing at it. */
    protected PushInfoServer startServer() throws Exception {
        server = new PushInfoServer();
        // From here on, push updates post to this server instead of the default domain.
        prefs().putUrl(server.address());
        return server;
    }

    protected void installPackage(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /**
     * Registers a launcher activity for the Instagram package so package-manager queries see the
     * app installed.
     */
    protected void installInstagram() throws Exception {
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(instagram);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(instagram, launcher);
    }

    /**
     * Runs every task queued on the paused main looper, such as fragment transactions and posted
     * callbacks.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MainActivity startMain() {
        // The idle after setup() runs the work the activity posted, so top() finds its first
        // screen.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static WebViewFragment top(Activity activity) {
        return (WebViewFragment) activity.getFragmentManager().findFragmentById(R.id.container);
    }

    protected static WebView webView(Activity activity) {
        return (WebView) top(activity).getView().findViewById(R.id.webView);
    }

    protected static String loaded(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** window.Android of the top screen, as a page of the site that has started there calls it. */
    protected static JavascriptConnector bridge(Activity activity) {
        WebView page = webView(activity);
        // Reporting onPageStarted for a page on the app's own domain marks the page as the site's;
        // JavascriptBridgeTest shows that a page started off the site has its calls refused.
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://" + MainActivity.getDomainAddress() + "/event.do", null);
        return (JavascriptConnector) shadowOf(page).getJavascriptInterface("Android");
    }

    /** A link tapped in the top screen's page: true when the app took it away from that page. */
    protected static boolean tap(Activity activity, String url) {
        WebView view = webView(activity);
        // Called directly, as the WebView would for a navigation; idle then completes any screen
        // change the call posted.
        boolean overridden = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        idle();
        return overridden;
    }
}
