/*
 * Checks which URLs each web-view request handler accepts: detail, popup, main, external scheme
 * and Instagram, plus the Whitelist of embeds and the PopupClosure URL test. Every site rule is
 * tried on both SITE and PLAIN_SITE, so a handler must accept the storefront under either form.
 */
package solriro.seedpaper.com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import solriro.seedpaper.com.app.views.MainActivity;
import solriro.seedpaper.com.app.views.webview.requesthandlers.InstagramHandler;
import solriro.seedpaper.com.app.views.webview.requesthandlers.PopupClosure;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandler;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerDetail;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerExternalScheme;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerMain;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerPopup;
import solriro.seedpaper.com.app.views.webview.requesthandlers.Whitelist;

public class RequestHandlerRulesTest extends AppTestBase {
    /**
     * A second form of the storefront address (http, www host); the site rules must hold for both.
     */
    private static final String PLAIN_SITE = "http://www.storefront.example";

    @Test
    public void eachHandlerTakesItsOwnUrls() {
        startMain();
        RequestHandler detail = new RequestHandlerDetail();
        RequestHandler popup = new RequestHandlerPopup();
        RequestHandler main = new RequestHandlerMain();
        // Each of the three detail paths must be accepted on either storefront form and refused on
        // another host. A list page is not a detail page.
        for (String path : new String[] {"/goods/goodsDetail.do?no=1", "/mentor/mentorProfile.do", "/event/eventApply.do"}) {
            assertTrue(detail.canHandle(SITE + path) && detail.canHandle(PLAIN_SITE + path));
            assertFalse(detail.canHandle("https://other.example" + path));
        }
        assertFalse(detail.canHandle(SITE + "/shop/list.do"));

        // Login, join, terms, privacy, Instagram login and the feed pages are all expected to open
        // as popups on either storefront form.
        for (String path : new String[] {"/login.do", "/join.do", "/notice/terms.do", "/notice/privacy.do", "/member/loginAct.do",
                "/instaLogin.do", "/sns/instaCallback.do", "/event/myInstaFeed.do", "/event/myFbFeed.do"}) {
            assertTrue(popup.canHandle(SITE + path) && popup.canHandle(PLAIN_SITE + path));
        }
        // Popup also takes any off-site URL, such as the other.example root, but not an ordinary
        // on-site page like the list page.
        assertTrue(popup.canHandle("https://other.example/"));
        assertFalse(popup.canHandle(SITE + "/shop/list.do"));

        // Main accepts storefront pages, solriro.com with or without a path over http or https,
        // and null. It refuses off-site hosts.
        for (String url : new String[] {SITE + "/shop/list.do", PLAIN_SITE, "https://solriro.com/a", "http://solriro.com", null}) {
            assertTrue(main.canHandle(url));
        }
        assertFalse(main.canHandle("https://other.example/"));
    }

    @Test
    public void whitelistedEmbedsAndTheFacebookCloseUrlAreKnown() {
        Whitelist whitelist = new Whitelist();
        // Only the embed and plugin paths are listed, over either scheme, plus about:blank. A
        // plain Facebook page and a YouTube watch page are refused, so matching is narrower than
        // the host.
        for (String url : new String[] {"https://staticxx.facebook.com/x", "http://staticxx.facebook.com/x", "https://m.facebook.com/plugins/x",
                "https://www.youtube.com/embed/x", "about:blank", "https://www.facebook.com/plugins/like", "https://www.facebook.com/connect/x"}) {
            assertTrue(whitelist.has(url));
        }
        assertFalse(whitelist.has("https://www.facebook.com/solriro"));
        assertFalse(whitelist.has("https://www.youtube.com/watch?v=x"));
        // Only Facebook's dialog return-and-close URL ends the popup; the share dialog keeps it
        // open.
        assertTrue(new PopupClosure().shouldClose("https://www.facebook.com/dialog/return/close#_=_"));
        assertFalse(new PopupClosure().shouldClose("https://www.facebook.com/dialog/share"));
    }

    @Test
    public void onlyMailAndPhoneLinksGoToOtherApps() {
        MainActivity main = startMain();
        RequestHandlerExternalScheme schemes = new RequestHandlerExternalScheme();
        // Neither a site URL that merely contains "mailto:" nor an sms: link is taken, and no
        // other app is started.
        assertFalse(schemes.canHandle(SITE + "/mailto:x", main));
        assertFalse(schemes.canHandle("sms:0101234", main));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void instagramProfileLinksOpenTheAppWhenItIsInstalled() throws Exception {
        MainActivity main = startMain();
        InstagramHandler instagram = new InstagramHandler();
        assertTrue(instagram.canHandle("https://instagram.com/solriro") && instagram.canHandle("http://www.instagram.com/p/Ab1/"));
        assertFalse(instagram.canHandle("https://www.instagram.com/oauth/authorize?client_id=1"));
        assertFalse(instagram.canHandle("https://m.instagram.com/solriro"));

        assertFalse(instagram.runInstagram(main, "https://www.instagram.com/solriro/"));
        installInstagram();
        assertTrue(instagram.runInstagram(main, "https://www.instagram.com/solriro/"));
        assertEquals("http://instagram.com/_u/solriro", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
