/*
 * Checks the stages of MainActivity's back key: go back in the WebView's history, then close the
 * top screen, then show an exit warning, then finish on a second press within two seconds. Each
 * press goes through onKeyDown and is followed by idle.
 */
package solriro.seedpaper.com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import solriro.seedpaper.com.app.views.MainActivity;

public class BackKeyTest extends AppTestBase {

    private static void back(MainActivity main) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void backGoesBackInThePageThenClosesTheScreenThenExitsOnASecondPress() {
        MainActivity main = startMain();
        tap(main, SITE + "/goods/goodsDetail.do?no=1");
        // While the page can go back, the key goes to the page's history and the detail screen
        // stays on top; setting it to false on the next press lets the key close the screen.
        shadowOf(webView(main)).setCanGoBack(true);
        back(main);
        assertEquals(1, shadowOf(webView(main)).getGoBackInvocations());
        assertEquals(Enums.DomainIds.detail, top(main).getDomainId());

        shadowOf(webView(main)).setCanGoBack(false);
        // The reserved callback runs on the screen shown after the close, and shows up as a
        // javascript: URL loaded there.
        bridge(main).reserveCallbackForPreviousPage("refreshCart()");
        back(main);
        assertEquals(Enums.DomainIds.main, top(main).getDomainId());
        assertEquals("javascript:refreshCart()", loaded(main));

        back(main);
        assertEquals(app().getString(R.string.common_msg_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSecondPressAfterTwoSecondsOnlyWarnsAgain() {
        MainActivity main = startMain();
        back(main);
        // Moving the paused clock forward 2001 ms puts the second press just past the two-second
        // window, so it warns again instead of finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        back(main);
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
