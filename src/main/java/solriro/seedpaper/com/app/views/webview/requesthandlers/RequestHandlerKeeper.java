/*
 * Keeps the URL handlers registered per domain id, finds which one should take a URL, and reports
 * the result to a single watcher. Handlers are tried in the order they were put, which is recorded
 * in a separate list because the HashMap keeps no order. A search stops at the first match,
 * announces it through onNewHandlerFound and returns whether anything matched. The watcher is held
 * weakly, so once it is gone lookups still return their result but nobody is notified.
 */
package solriro.seedpaper.com.app.views.webview.requesthandlers;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solriro.seedpaper.com.app.views.webview.UrlInfo;

public class RequestHandlerKeeper {

    private Map<Integer, RequestHandler> handlers = new HashMap<>();
    /**
     * Ids in put order; both searches iterate this list, so when several handlers accept a URL the
     * one put first wins.
     */
    private List<Integer> orderedHandlerIds = new ArrayList<>();
    private WeakReference<RequestHandlerWatcher> watcherWeakReference;

    /**
     * A second put with an id already present is ignored, so the first handler registered for an
     * id stays in place.
     */
    public void put(int domainId, RequestHandler handler) {
        if (!handlers.containsKey(domainId)) {
            handlers.put(domainId, handler);
            orderedHandlerIds.add(domainId);
        }
    }

    public RequestHandler get(int domainId) {
        return handlers.get(domainId);
    }

    public RequestHandlerKeeper() {
    }

    public void set(RequestHandlerWatcher watcher) {
        this.watcherWeakReference = new WeakReference<>(watcher);
    }

    /**
     * Entries that map to null are skipped; the result is true whenever a handler matched, even if
     * no watcher could be reached.
     */
    public boolean findHandler(UrlInfo urlInfo) {
        boolean handlerWasFound = false;
        for (int domainId : orderedHandlerIds) {
            RequestHandler handler = handlers.get(domainId);
            if (handler == null) {
                continue;
            }
            if (handler.canHandle(urlInfo.getUrl())) {
                Log.i("SolriRo", "## Found handler for" + urlInfo + "  id: " + domainId);
                notifyToWatcher(domainId, urlInfo);
                handlerWasFound = true;
                break;
            }
        }
        return handlerWasFound;
    }

    /**
     * Forwards an instruction that is not a URL, such as closeCurrentView, to the watcher if one
     * is set and still alive.
     */
    public void notifyHandlerType(RequestHandlerWatcher.RequestHandlerType handlerType){
        if (watcherWeakReference != null) {
            RequestHandlerWatcher watcher = watcherWeakReference.get();
            if (watcher != null) {
                watcher.notifyHandlerType(handlerType);
            }
        }
    }

    private void notifyToWatcher(int domainId, UrlInfo urlInfo) {
        if (watcherWeakReference != null) {
            RequestHandlerWatcher watcher = watcherWeakReference.get();
            if (watcher != null) {
                watcher.onNewHandlerFound(domainId, urlInfo);
            }
        }
    }

    public void notifyNoHandlersFound(String url) {
        Log.i("SolriRo", "## RequestHandlerManager: could not find any url handlers for " + url);
        if (watcherWeakReference != null) {
            RequestHandlerWatcher watcher = watcherWeakReference.get();
            if (watcher != null) {
                watcher.noHandlersFound(url);
            }
        }
    }

    /**
     * Same search as findHandler but skips doNotCheckId, so a view can offer a URL to every
     * handler except its own.
     */
    public boolean findOtherHandler(int doNotCheckId, UrlInfo urlInfo) {
        boolean foundOtherHandler = false;
        for (int domainId : orderedHandlerIds) {
            if (domainId == doNotCheckId) {
                continue;
            }
            RequestHandler handler = handlers.get(domainId);
            if (handler == null) {
                continue;
            }
            if (handler.canHandle(urlInfo.getUrl())) {
                Log.i("SolriRo", "## Found handler for" + urlInfo + "  id: " + domainId);
                notifyToWatcher(domainId, urlInfo);
                foundOtherHandler = true;
                break;
            }
        }
        return foundOtherHandler;
    }
}
