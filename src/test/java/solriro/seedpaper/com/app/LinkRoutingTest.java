/*
 * Checks how MainActivity routes URLs tapped in its pages, by calling shouldOverrideUrlLoading
 * directly. Site pages either stay in place or open a detail or popup screen. Mail, dial and
 * Instagram links go to phone apps. Visiting the login action makes the main page reload when it
 * shows again. slideIn steps the main looper one task at a time to catch a new screen before its
 * slide ends, so its translation shows the side it enters from.
 */
package solriro.seedpaper.com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;

import solriro.seedpaper.com.app.views.MainActivity;

public class LinkRoutingTest extends AppTestBase {

    /** Taps a link that opens a screen, and returns that screen as it starts to slide in. */
    private static View slideIn(MainActivity main, String url) {
        // Compared by identity: the loop stops as soon as a different fragment occupies the
        // container.
        Object before = top(main);
        assertTrue(shadowOf(webView(main)).getWebViewClient().shouldOverrideUrlLoading(webView(main), url));
        // Runs at most nine single tasks and stops early once the new screen is on top; idling
        // fully would let the slide run to its end.
        for (int i = 0; i < 9 && top(main) == before; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return top(main).getView();
    }

    @Test
    public void pagesOpenTheirScreensWithTheirSlides() {
        MainActivity main = startMain();

        assertFalse(tap(main, SITE + "/shop/list.do"));
        assertEquals(Enums.DomainIds.main, top(main).getDomainId());

        View detail = slideIn(main, SITE + "/goods/goodsDetail.do?no=3");
        assertEquals(Enums.DomainIds.detail, top(main).getDomainId());
        assertEquals(SITE + "/goods/goodsDetail.do?no=3", loaded(main));
        // A detail screen enters from the side, with an x offset only; a popup enters from below,
        // with a y offset only.
        assertTrue(detail.getTranslationX() > 0 && detail.getTranslationY() == 0);
        // idle lets the slide finish before the next link is tapped.
        idle();

        View popup = slideIn(main, SITE + "/login.do");
        assertEquals(Enums.DomainIds.popup, top(main).getDomainId());
        assertTrue(popup.getTranslationY() > 0 && popup.getTranslationX() == 0);
        idle();

        // This Facebook return-close URL closes the popup and leaves the detail screen on top.
        assertTrue(tap(main, "https://www.facebook.com/dialog/return/close#_=_"));
        assertEquals(Enums.DomainIds.detail, top(main).getDomainId());

        // A link to another host tapped inside a popup loads in that popup instead of opening a
        // new screen.
        assertTrue(tap(main, "https://www.google.com/"));
        assertEquals(Enums.DomainIds.popup, top(main).getDomainId());
        assertEquals("https://www.google.com/", loaded(main));
    }

    @Test
    public void phoneAppsTakeTheirLinksAndEmbedsLoadInPlace() throws Exception {
        MainActivity main = startMain();
        installInstagram();

        assertTrue(tap(main, "mailto:help@storefront.example"));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@storefront.example", mail.getDataString());

        assertTrue(tap(main, "tel:0212345678"));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        assertTrue(tap(main, "https://www.instagram.com/p/BxYz/"));
        Intent app = shadowOf(main).getNextStartedActivity();
        // An Instagram web link goes to the installed app's URL handler, with the scheme and host
        // rewritten as this assertion shows.
        assertEquals("com.instagram.android.activity.UrlHandlerActivity", app.getComponent().getClassName());
        assertEquals("http://instagram.com/p/BxYz/", app.getDataString());

        // Embed URLs are left to the WebView: false means the WebView loads them itself.
        assertFalse(tap(main, "https://www.youtube.com/embed/abc"));
        assertEquals(Enums.DomainIds.main, top(main).getDomainId());
    }

    @Test
    public void visitingLoginActReloadsTheMainPageWhenItShowsAgain() {
        MainActivity main = startMain();
        // The loginAct link is taken from the page but does not reload the main page at this
        // point; the one reload comes when main shows again after closeLastFragment.
        assertTrue(tap(main, SITE + "/member/loginAct.do"));
        assertEquals(0, shadowOf(webView(main)).getReloadInvocations());

        MainActivity.getNavigationManager().closeLastFragment();
        idle();
        assertEquals(Enums.DomainIds.main, top(main).getDomainId());
        assertEquals(1, shadowOf(webView(main)).getReloadInvocations());
    }
}
