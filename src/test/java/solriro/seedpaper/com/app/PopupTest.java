/*
 * Checks the popup screen. Its header shows the login label on the site's login page and a title
 * view on an off-site page. The header slides out and back with scrolling, and the close button
 * and share menu work. window.open either opens a popup screen or adds a WebView in place. The
 * custom ShadowWebView gives the WebView a main-looper Handler and answers requestFocusNodeHref
 * with a link the test sets, which is how onCreateWindow gets the address it opens.
 */
package solriro.seedpaper.com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ActivityChooserModel;
import android.widget.LinearLayout;
import android.widget.ShareActionProvider;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import solriro.seedpaper.com.app.views.MainActivity;

@Config(shadows = PopupTest.ShadowPageWebView.class)
public class PopupTest extends AppTestBase {

    /** A WebView as a device runs it: it has a UI handler, and window.open asks for its focused link. */
    @Implements(WebView.class)
    public static class ShadowPageWebView extends ShadowWebView {
        /**
         * Static, so each test sets it before calling onCreateWindow; clearStatics does not reset
         * it.
         */
        static String focusedLink;

        @Implementation
        protected Handler getHandler() {
            // A new Handler on the main looper for each call, so anything posted through it runs
            // on the next idle.
            return new Handler(Looper.getMainLooper());
        }

        @Implementation
        protected void requestFocusNodeHref(Message hrefMsg) {
            // Fills the url key of the message's data bundle in place instead of sending the
            // message.
            hrefMsg.getData().putString("url", focusedLink);
        }
    }

    /**
     * Sends one down-move-up gesture at x 10, all with the same timestamp, so only the change in y
     * differs between the events.
     */
    private static void drag(View view, int fromY, int toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    private static int headerTop(MainActivity main) {
        // The header hides by taking a negative top margin, so this margin measures how far it has
        // slid.
        return ((LinearLayout.LayoutParams) top(main).getView().findViewById(R.id.header).getLayoutParams()).topMargin;
    }

    @Test
    public void headerNamesThePageSlidesWithScrollingAndCloses() {
        MainActivity main = startMain();
        tap(main, SITE + "/login.do");
        View popup = top(main).getView();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.loginTextView).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.externalPopupTitleView).getVisibility());

        int height = popup.findViewById(R.id.header).getHeight();
        // Dragging up by 300 px moves the header up by its full height, to a topMargin of -height;
        // dragging back down by 300 px returns it to 0.
        drag(webView(main), 400, 100);
        assertTrue(height > 0);
        assertEquals(-height, headerTop(main));
        drag(webView(main), 100, 400);
        assertEquals(0, headerTop(main));

        popup.findViewById(R.id.closeButton).performClick();
        idle();
        assertEquals(Enums.DomainIds.main, top(main).getDomainId());

        // An off-site link opens a popup whose header shows the title view instead of the login
        // label.
        tap(main, "https://blog.example/post/1");
        assertEquals(View.VISIBLE, top(main).getView().findViewById(R.id.externalPopupTitleView).getVisibility());
        assertEquals(View.GONE, top(main).getView().findViewById(R.id.loginTextView).getVisibility());
    }

    @Test
    public void shareMenuSharesThePageUrl() {
        MainActivity main = startMain();
        tap(main, "https://blog.example/post/1");
        MenuItem share = shadowOf(main).getOptionsMenu().findItem(R.id.menu_item_share);
        // Choosing the share item sets the ShareActionProvider's intent, which is read back
        // through the model for the default share history file.
        assertTrue(main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, share));

        Intent intent = ActivityChooserModel.get(main, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("https://blog.example/post/1", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void windowOpenOpensAPopupScreenOrADialogInPlace() {
        MainActivity main = startMain();
        WebView page = webView(main);
        ShadowPageWebView.focusedLink = SITE + "/notice/terms.do";
        // For a window that is not a dialog, the focused link opens as a popup screen;
        // onCreateWindow returns false because it supplies no new WebView.
        assertFalse(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, null));
        idle();
        assertEquals(Enums.DomainIds.popup, top(main).getDomainId());
        assertEquals(SITE + "/notice/terms.do", loaded(main));

        WebView popupPage = webView(main);
        WebChromeClient chrome = shadowOf(popupPage).getWebChromeClient();
        // Under the WebChromeClient contract, returning true for a dialog window means the app
        // supplies the new WebView through the WebViewTransport in result.obj.
        Message result = Message.obtain(new Handler(Looper.getMainLooper()));
        result.obj = popupPage.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(popupPage, true, true, result));
        ViewGroup container = (ViewGroup) top(main).getView().findViewById(R.id.webViewContainer);
        // That WebView is the last child added to the popup's container, placed over the page.
        assertSame(((WebView.WebViewTransport) result.obj).getWebView(), container.getChildAt(container.getChildCount() - 1));
    }
}
