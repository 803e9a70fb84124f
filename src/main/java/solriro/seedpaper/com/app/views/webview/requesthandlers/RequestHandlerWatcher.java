/*
 * Callbacks a RequestHandlerKeeper sends: a handler was found for a URL, none was found, or an
 * instruction such as closing the view.
 */
package solriro.seedpaper.com.app.views.webview.requesthandlers;

import solriro.seedpaper.com.app.views.webview.UrlInfo;

public interface RequestHandlerWatcher {

    enum RequestHandlerType {
        url,
        closeCurrentView
    }

    void onNewHandlerFound(int domainId, UrlInfo urlInfo);
    void noHandlersFound(String url);
    void notifyHandlerType(RequestHandlerType type);
}
