/*
 * Tests the navigation rules beneath the screens. RequestHandlerKeeper asks its handlers in the
 * order they were put and reports the first match to a watcher. KeeperBase keeps the first value
 * put for a key. PendingUrlKeeper hands out each pending URL once. Through HybridAppManager, a URL
 * for the screen already on top adds no screen, and a URL for the main screen closes the popup
 * above it and loads there.
 */
package solriro.seedpaper.com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import solriro.seedpaper.com.app.views.MainActivity;
import solriro.seedpaper.com.app.views.webview.KeeperBase;
import solriro.seedpaper.com.app.views.webview.PendingUrlKeeper;
import solriro.seedpaper.com.app.views.webview.UrlInfo;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandler;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerKeeper;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerWatcher;

public class NavigationRulesTest extends AppTestBase {

    /**
     * Keeps only the arguments of the last onNewHandlerFound; domainId starts at -1 so that a
     * missing call can be seen.
     */
    private static class Watcher implements RequestHandlerWatcher {
        int domainId = -1;
        UrlInfo url;

        @Override
        public void onNewHandlerFound(int domainId, UrlInfo url) {
            this.domainId = domainId;
            this.url = url;
        }

        @Override
        public void noHandlersFound(String url) {
        }

        @Override
        public void notifyHandlerType(RequestHandlerType type) {
        }
    }

    /**
     * Accepts any URL that starts with prefix and always answers false to shouldCheckMyselfFirst.
     */
    private static RequestHandler handler(final int domainId, final String prefix) {
        return new RequestHandler() {
            @Override
            public boolean canHandle(String url) {
                return url.startsWith(prefix);
            }

            @Override
            public boolean shouldCheckMyselfFirst() {
                return false;
            }

            @Override
            public int getDomainId() {
                return domainId;
            }
        };
    }

    @Test
    public void handlersAreAskedInTheOrderTheyWerePutAndFindOtherSkipsTheAsker() {
        RequestHandlerKeeper keeper = new RequestHandlerKeeper();
        Watcher watcher = new Watcher();
        keeper.set(watcher);
        // The third put reuses key 1, and the lookup of an unmatched host below fails, so the
        // keeper keeps the first handler for a key and ignores the catch-all.
        keeper.put(1, handler(1, "https://a.example/detail"));
        keeper.put(0, handler(0, "https://a.example/"));
        keeper.put(1, handler(1, "https://"));

        // The detail URL matches both prefixes; domain 1, which was put first, is reported.
        assertTrue(keeper.findHandler(new UrlInfo("https://a.example/detail/3")));
        assertEquals(1, watcher.domainId);
        assertTrue(keeper.findHandler(new UrlInfo("https://a.example/list")));
        assertEquals(0, watcher.domainId);
        assertFalse(keeper.findHandler(new UrlInfo("https://b.example/")));

        watcher.domainId = -1;
        // findOtherHandler skips the asking domain's handler. Asked from domain 0, the list URL
        // has no other match, so the watcher stays at -1. Asked from domain 1, the detail URL
        // falls to domain 0, and the referer in its UrlInfo is passed on.
        assertFalse(keeper.findOtherHandler(0, new UrlInfo("https://a.example/list")));
        assertEquals(-1, watcher.domainId);
        assertTrue(keeper.findOtherHandler(1, new UrlInfo("https://a.example/detail/3", "https://a.example/")));
        assertEquals(0, watcher.domainId);
        assertEquals("https://a.example/", watcher.url.getReferer());
    }

    @Test
    public void keepersKeepTheFirstValueAndPendingUrlsArePoppedOnce() {
        // put does not overwrite, so the second value for key 1 is dropped.
        KeeperBase<String> keeper = new KeeperBase<>();
        keeper.put(1, "first");
        keeper.put(1, "second");
        assertEquals("first", keeper.get(1));

        PendingUrlKeeper pending = new PendingUrlKeeper();
        UrlInfo first = new UrlInfo("https://a.example/1");
        pending.put(0, first);
        pending.put(0, new UrlInfo("https://a.example/2"));
        // pop returns the very UrlInfo that was put first and removes it, so a second pop yields
        // null.
        assertSame(first, pending.pop(0));
        assertNull(pending.pop(0));
    }

    @Test
    public void theTopScreenIsNotOpenedTwiceAndAnOpenScreenIsDismissedBackTo() {
        MainActivity main = startMain();
        HybridAppManager manager = MainActivity.getNavigationManager().getHybridAppManager();
        tap(main, SITE + "/goods/goodsDetail.do?no=1");
        // Asking for another detail URL while detail is on top leaves two back-stack entries, so
        // no second detail screen is pushed.
        manager.findHandler(new UrlInfo(SITE + "/goods/goodsDetail.do?no=2"));
        idle();
        assertEquals(2, main.getFragmentManager().getBackStackEntryCount());

        tap(main, SITE + "/login.do");
        // A main-domain URL asked for from the popup goes back to the main screen, leaving one
        // back-stack entry, and is loaded there.
        manager.findHandler(new UrlInfo(SITE + "/cart.do"));
        idle();
        assertEquals(1, main.getFragmentManager().getBackStackEntryCount());
        assertEquals(Enums.DomainIds.main, MainActivity.getNavigationManager().getLastTransactionId());
        assertEquals(SITE + "/cart.do", loaded(main));
    }
}
