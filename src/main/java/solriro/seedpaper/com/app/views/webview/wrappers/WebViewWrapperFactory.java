/*
 * Interface for creating a WebViewWrapper from a domain id and for taking, through set, a
 * RequestHandlerKeeper for the factory to use.
 */
package solriro.seedpaper.com.app.views.webview.wrappers;

import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerKeeper;

public interface WebViewWrapperFactory {
    WebViewWrapper create(int domain);
    void set(RequestHandlerKeeper requestHandlerKeeper);
}
