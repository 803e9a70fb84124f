/*
 * Interface for a wrapper around an Android WebView tied to a domain family: it takes a delegate
 * and a RequestHandlerKeeper, loads UrlInfo targets, exposes the last URL, and answers through
 * shouldOverride whether a URL should be overridden.
 */
package solriro.seedpaper.com.app.views.webview.wrappers;

import android.webkit.WebView;

import solriro.seedpaper.com.app.views.webview.DomainFamily;
import solriro.seedpaper.com.app.views.webview.UrlInfo;
import solriro.seedpaper.com.app.views.webview.delegates.WebViewWrapperDelegate;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerKeeper;

public interface WebViewWrapper extends DomainFamily {
    void setWebView(WebView webView);
    WebView getWebView();
    void setDelegate(WebViewWrapperDelegate webViewWrapperDelegate);
    void load(UrlInfo urlInfo);
    String getLastUrl();
    void setRequestHandlerKeeper(RequestHandlerKeeper requestHandlerKeeper);
    boolean shouldOverride(String url);
}
