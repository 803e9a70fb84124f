/*
 * Exercises the JavascriptConnector that the top screen exposes as window.Android. Calls that
 * change screens post their work, so each is followed by idle before top() is checked. Calls that
 * answer the page load a javascript: URL into the top WebView, which loaded() reads back. The
 * push-consent calls post to a local PushInfoServer and report the result to
 * window.onPushAllowedChanged. The last test takes the connector after an off-site onPageStarted
 * and shows that the same calls then have no effect.
 */
package solriro.seedpaper.com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import solriro.seedpaper.com.app.views.MainActivity;
import solriro.seedpaper.com.app.views.webview.JavascriptConnector;

public class JavascriptBridgeTest extends AppTestBase {

    @Test
    public void pageCallsOpenAndCloseScreens() {
        MainActivity main = startMain();
        // openChromeWindow returns the URL it opened in a VIEW intent; for an empty URL it returns
        // null and starts no activity.
        assertEquals("https://blog.example/", bridge(main).openChromeWindow("https://blog.example/"));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://blog.example/", browser.getDataString());
        assertNull(bridge(main).openChromeWindow(""));
        assertNull(shadowOf(main).getNextStartedActivity());

        bridge(main).showPopup("약관", SITE + "/notice/terms.do", null);
        idle();
        assertEquals(Enums.DomainIds.popup, top(main).getDomainId());
        assertEquals(SITE + "/notice/terms.do", loaded(main));
        // The popup is loaded with a Referer header naming the page that asked for it, which is
        // the address bridge reported to onPageStarted.
        assertEquals(SITE + "/event.do", shadowOf(webView(main)).getLastAdditionalHttpHeaders().get("Referer"));

        // goBack and closeCurrentView each close the popup and bring the main screen back on top.
        bridge(main).goBack();
        idle();
        assertEquals(Enums.DomainIds.main, top(main).getDomainId());

        bridge(main).showPopup("약관", SITE + "/notice/privacy.do", null);
        idle();
        bridge(main).closeCurrentView();
        idle();
        assertEquals(Enums.DomainIds.main, top(main).getDomainId());
    }

    @Test
    public void pageCallsAnswerThroughTheirCallbacks() {
        MainActivity main = startMain();
        prefs().putRegId("token-1");
        bridge(main).requestAppInfo("onAppInfo");
        idle();
        // The answer is a string with single-quoted keys, wrapped in double quotes and passed to
        // the window function whose name the page gave.
        assertEquals("javascript:window.onAppInfo(\"{'deviceToken': 'token-1','appVersion': '1.0','osVersion': '"
                + Build.VERSION.RELEASE + "','os': 'Android'}\")", loaded(main));

        prefs().putHasAgreedForPushRegistration(true);
        bridge(main).getIsPushAllowed("onPushAllowed");
        idle();
        // Stored consent is reported as the number 1, not as a boolean.
        assertEquals("javascript:window.onPushAllowed(\"{'isPushAllowed': 1}\")", loaded(main));

        bridge(main).copyToClipboard("SPRING10");
        idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SPRING10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("클립보드에 복사 되었습니다.", ShadowToast.getTextOfLatestToast());

        bridge(main).log("page says hi");
        assertEquals("page says hi", ShadowLog.getLogsForTag("SolriRo").get(ShadowLog.getLogsForTag("SolriRo").size() - 1).msg);
    }

    @Test
    public void setIsPushAllowedSendsTheAnswerThenTellsThePage() throws Exception {
        startServer();
        MainActivity main = startMain();
        prefs().putRegId("token-2");
        prefs().putHasAgreedForPushRegistration(true);
        // With a stored token and prior consent, the new value is posted for that token, stored
        // locally and passed to the page as false.
        bridge(main).setIsPushAllowed(false);
        idle();
        assertEquals(Boolean.FALSE, server.pushEnabled("token-2"));
        assertFalse(prefs().getAgreedForPushRegistration());
        assertEquals("javascript:window.onPushAllowedChanged(false)", loaded(main));

        // With the server stopped the post fails: the app shows server_error and the page is told
        // false, not the true it asked for.
        server.stop();
        prefs().putHasAgreedForPushRegistration(true);
        bridge(main).setIsPushAllowed(true);
        idle();
        assertEquals(app().getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:window.onPushAllowedChanged(false)", loaded(main));
    }

    @Test
    public void setIsPushAllowedWithoutATokenRegistersAndSendsTheAnswerGiven() throws Exception {
        startServer();
        MainActivity main = startMain();
        bridge(main).setIsPushAllowed(false);
        // With no stored token, the answer arrives only after a token has been obtained, and idle
        // alone does not complete that. The test therefore polls up to 300 times, 10 ms apart,
        // about three seconds in all.
        for (int i = 0; i < 300 && !loaded(main).contains("onPushAllowedChanged"); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("javascript:window.onPushAllowedChanged(false)", loaded(main));
        assertEquals(Boolean.FALSE, server.pushEnabled(prefs().regId()));
        assertTrue(prefs().hasAgreedForPushRegistration() && !prefs().getAgreedForPushRegistration());
    }

    @Test
    public void pagesOffTheSiteCannotCallTheAppNorReadFiles() {
        MainActivity main = startMain();
        WebView page = webView(main);
        // File access is off in the WebView. After an off-site onPageStarted, the connector
        // refuses calls: openChromeWindow returns null, no activity starts and no popup opens.
        assertFalse(page.getSettings().getAllowFileAccess());
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://blog.example/", null);
        JavascriptConnector bridge = (JavascriptConnector) shadowOf(page).getJavascriptInterface("Android");
        assertNull(bridge.openChromeWindow("https://blog.example/"));
        bridge.showPopup("약관", SITE + "/notice/terms.do", null);
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(Enums.DomainIds.main, top(main).getDomainId());
    }
}
