/*
 * Receives load-start, load-finish and load-failure events from a WebViewWrapper, each passed the
 * wrapper that raised it.
 */
package solriro.seedpaper.com.app.views.webview.delegates;

import solriro.seedpaper.com.app.views.webview.wrappers.WebViewWrapper;

public interface WebViewWrapperDelegate {

    void webViewDidStartLoad(WebViewWrapper webViewWrapper);
    void webViewDidFinishLoad(WebViewWrapper webViewWrapper);
    void didFailLoad(WebViewWrapper webViewWrapper);
}
