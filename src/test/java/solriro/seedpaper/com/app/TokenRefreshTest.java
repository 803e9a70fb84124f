/*
 * Triggers MyFirebaseInstanceIdService's token refresh and checks the results. The token is always
 * stored locally, but it reaches the server only once the consent question has been answered. It
 * then goes out with that answer and is set as cookies when the next page starts loading.
 */
package solriro.seedpaper.com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

import solriro.seedpaper.com.app.fcm.MyFirebaseInstanceIdService;
import solriro.seedpaper.com.app.views.MainActivity;

public class TokenRefreshTest extends AppTestBase {
    private final String token = FirebaseInstanceId.getInstance().getToken();

    private static void refreshToken() {
        Robolectric.buildService(MyFirebaseInstanceIdService.class).create().get().onTokenRefresh();
        idle();
    }

    @Test
    public void tokenIsStoredSentWithTheAnswerAndSetAsCookiesOnTheNextPage() throws Exception {
        startServer();
        // Answering no beforehand means the refreshed token is sent with isPushEnabled false.
        prefs().putHasAgreedForPushRegistration(false);
        refreshToken();
        assertEquals(token, prefs().regId());
        assertEquals(Boolean.FALSE, server.pushEnabled(token));
        assertFalse(prefs().getAgreedForPushRegistration());

        MainActivity main = startMain();
        WebView page = webView(main);
        // The page-start hook is called directly with the page MainActivity loaded, since the
        // cookies are expected to be set there. The need-to-set flag is cleared afterward.
        shadowOf(page).getWebViewClient().onPageStarted(page, loaded(main), null);
        // The cookies are read for the test server's address over https.
        String cookies = CookieManager.getInstance().getCookie("https://" + server.address());
        assertTrue(cookies.contains("deviceToken=" + token));
        assertTrue(cookies.contains("appVersion=1.0"));
        assertTrue(cookies.contains("osVersion=" + Build.VERSION.RELEASE));
        assertTrue(cookies.contains("os=Android"));
        assertFalse(prefs().getNeedToSetCookie());
    }

    @Test
    public void withoutAnAnswerTheTokenIsOnlyStored() throws Exception {
        startServer();
        refreshToken();
        assertEquals(token, prefs().regId());
        // With no answer yet, the token is kept locally and the server has nothing for it.
        assertNull(server.pushEnabled(token));
    }
}
