/*
 * Acts as the WebView's client, deciding for each navigation whether the page loads in this view,
 * is routed to another handler, or is handled outside the WebView, and reporting load progress and
 * failures. setWebView makes the wrapper the view's client, and the keeper and delegate are
 * attached through setters; all three are held weakly. Both shouldOverrideUrlLoading overloads
 * funnel into shouldOverride, which runs fixed checks first and then the keeper's handlers keyed
 * by this wrapper's domain id. onPageStarted writes the device cookies once and records lastUrl,
 * which later navigations carry in UrlInfo.
 */
package solriro.seedpaper.com.app.views.webview.wrappers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solriro.seedpaper.com.app.MyApplication;
import solriro.seedpaper.com.app.R;
import solriro.seedpaper.com.app.utils.DefaultAlertDialogHelper;
import solriro.seedpaper.com.app.utils.NetworkHelper;
import solriro.seedpaper.com.app.utils.PreferenceUtil;
import solriro.seedpaper.com.app.views.MainActivity;
import solriro.seedpaper.com.app.views.webview.JavascriptConnector;
import solriro.seedpaper.com.app.views.webview.UrlInfo;
import solriro.seedpaper.com.app.views.webview.WebViewFragment;
import solriro.seedpaper.com.app.views.webview.delegates.WebViewWrapperDelegate;
import solriro.seedpaper.com.app.views.webview.requesthandlers.InstagramHandler;
import solriro.seedpaper.com.app.views.webview.requesthandlers.PopupClosure;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandler;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerExternalScheme;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerKeeper;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerWatcher;
import solriro.seedpaper.com.app.views.webview.requesthandlers.Whitelist;

/**
 * Default WebViewClient for WebView.
 */
public class DefaultWebViewWrapper extends WebViewClient implements WebViewWrapper {

    /**
     * These checks hold no state, so every wrapper instance shares one static copy of each.
     */
    private static final Whitelist whitelist = new Whitelist();
    private static final PopupClosure popupClosure = new PopupClosure();
    private static final InstagramHandler instagramHandler = new InstagramHandler();
    private static final RequestHandlerExternalScheme externalSchemeHandler = new RequestHandlerExternalScheme();

    /**
     * Held weakly so the wrapper does not keep the view, keeper or delegate alive; calls to the
     * keeper or delegate are skipped once their referent is gone.
     */
    private WeakReference<WebView> webViewWeakReference;
    private WeakReference<RequestHandlerKeeper> requestHandlerKeeperWeakReference;
    private WeakReference<WebViewWrapperDelegate> delegateWeakReference;
    private UrlInfo pendingUrl;
    /**
     * Set in onPageStarted; shouldOverride passes it to UrlInfo together with the new URL, so a
     * handler taking the request also gets the page it was requested from.
     */
    private String lastUrl;

    /**
     * Key for looking up this wrapper's own handler in the keeper, and the id findOtherHandler is
     * told to skip.
     */
    private int domainId;

    @Override
    public void setRequestHandlerKeeper(RequestHandlerKeeper requestHandlerKeeper) {
        this.requestHandlerKeeperWeakReference = new WeakReference<>(requestHandlerKeeper);
    }

    @Override
    public void setDelegate(WebViewWrapperDelegate delegate) {
        this.delegateWeakReference = new WeakReference<WebViewWrapperDelegate>(delegate);
    }

    /**
     * domainId must match the key under which this view's handler was put in the keeper.
     */
    public DefaultWebViewWrapper(int domainId) {
        this.domainId = domainId;
    }

    @Override
    public int getDomainId() {
        return domainId;
    }


    @Override
    public String getLastUrl() {
        return lastUrl;
    }

    /**
     * Registers this object as the view's WebViewClient, so navigation and load callbacks arrive
     * here.
     */
    @Override
    public void setWebView(WebView webView) {
        webView.setWebViewClient(this);
        this.webViewWeakReference = new WeakReference<>(webView);
    }

    @Override
    public WebView getWebView() {
        return webViewWeakReference.get();
    }

    /**
     * A request made before any view is attached, or after the view was collected, is stored in
     * pendingUrl instead of loaded. When a referer is present it is sent as a Referer header; for
     * example, page B with referer A loads B with Referer: A.
     */
    @Override
    public void load(UrlInfo url) {
        if (this.webViewWeakReference == null) {
            this.pendingUrl = url;
        } else {
            WebView webView = this.webViewWeakReference.get();
            if (webView == null) {
                this.pendingUrl = url;
            } else {
                if (url.getReferer() != null) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", url.getReferer());
                    webView.loadUrl(url.getUrl(), extraHeaders);
                } else{
                    webView.loadUrl(url.getUrl());
                }
            }
        }
    }

    /**
     * Returns true to stop the WebView loading url itself and false to let it load in place. The
     * first step that claims the URL decides: the whitelist loads in place, an installed Instagram
     * app takes Instagram links, the close URL closes the current view, mailto: and tel: go to the
     * system, and only then are the registered handlers asked. Without a live keeper nothing is
     * intercepted.
     */
    @Override
    public boolean shouldOverride(String url) {
        boolean shouldOverride = true;
        if (requestHandlerKeeperWeakReference == null) {
            shouldOverride = false;
        } else {
            RequestHandlerKeeper requestHandlerKeeper = requestHandlerKeeperWeakReference.get();
            if (requestHandlerKeeper == null) {
                shouldOverride = false;
            } else {
                Log.i("SolriRo", "## shouldOverride: " + url);
                // hasVisitedLogin only changes from false to true: once a loginAct URL on the
                // app's domain passes through it stays set, and this block stops running.
                if (!WebViewFragment.hasVisitedLogin) {
                    String domainAddress = MainActivity.getDomainAddress();
                    String normalDomainPrefix = "http://" + domainAddress;
                    String secureDomainPrefix = "https://" + domainAddress;
                    boolean isSeedDomain = url.startsWith(normalDomainPrefix) ||
                            url.startsWith(secureDomainPrefix);
                    WebViewFragment.hasVisitedLogin = isSeedDomain && url.contains("/member/loginAct.do");
                }
                if (whitelist.has(url)) {
                    shouldOverride = false;
                } else {
                    // When Instagram is not installed, fall through to the other handlers.
                    if (instagramHandler.canHandle(url)){
                        // When the app launches, shouldOverride is still true here, so returning
                        // it keeps the WebView from loading the link as well.
                        boolean instagramInstalled = instagramHandler.runInstagram(webViewWeakReference.get().getContext(), url);
                        if (instagramInstalled) {
                            return shouldOverride;
                        }
                    }
                    // The close URL is intercepted, leaving shouldOverride true, and the watcher
                    // is told to close the current view instead of being offered a handler.
                    if (popupClosure.shouldClose(url)) {
                        requestHandlerKeeper.notifyHandlerType(RequestHandlerWatcher.RequestHandlerType.closeCurrentView);
                    } else if (!externalSchemeHandler.canHandle(url, webViewWeakReference.get().getContext())) {
                        boolean canHandleThis = false;
                        RequestHandler handler = requestHandlerKeeper.get(getDomainId());
                        boolean foundOtherHandler = false;
                        // Handlers that check themselves first keep any URL they accept and pass
                        // on only the rest; the others first offer the URL to every other handler.
                        // Example: a view whose handler is the main handler meets a Detail.do URL
                        // on the app's domain; if a detail handler is registered it takes the URL,
                        // even though the main handler would accept it too.
                        if (handler.shouldCheckMyselfFirst()) {
                            canHandleThis = handler.canHandle(url);
                            if (canHandleThis) {
                                Log.i("SolriRo", "## Current browser can handle " + url +
                                        ", id: " + domainId);
                            }
                            if (!canHandleThis) {
                                foundOtherHandler = requestHandlerKeeper.findOtherHandler(getDomainId(), new UrlInfo(url, lastUrl));
                            }
                        } else {
                            foundOtherHandler = requestHandlerKeeper.findOtherHandler(getDomainId(), new UrlInfo(url, lastUrl));
                            if (!foundOtherHandler) {
                                canHandleThis = handler.canHandle(url);
                            }
                        }
                        // If this view can handle the URL it loads in place; if another handler
                        // took it, the watcher has been told and the result stays true; if nobody
                        // took it, the watcher is told that and the URL is not loaded here.
                        if (!canHandleThis && !foundOtherHandler) {
                            requestHandlerKeeper.notifyNoHandlersFound(url);
                        } else {
                            if (canHandleThis) {
                                shouldOverride = false;
                            }
                        }
                    }
                }
            }
        }
        return shouldOverride;
    }

    /**
     * Both callback variants route to shouldOverride, so a string URL and a WebResourceRequest get
     * the same decision.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return shouldOverride(url);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest rawRequest) {
        return shouldOverride(rawRequest.getUrl().toString());
    }

    /**
     * Cookies are written before the delegate hears of the load; lastUrl becomes the URL now
     * loading, which the next shouldOverride passes on to handlers.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        setCookies();
        this.lastUrl = url;
        if (delegateWeakReference != null) {
            WebViewWrapperDelegate delegate = delegateWeakReference.get();
            if (delegate != null) {
                delegate.webViewDidStartLoad(this);
            }
        }
    }

    /**
     * After the delegate is told, connectivity is checked; when offline, an info dialog is shown
     * whose retry button reloads the view.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (delegateWeakReference != null) {
            WebViewWrapperDelegate delegate = delegateWeakReference.get();
            if (delegate != null) {
                delegate.webViewDidFinishLoad(this);
            }
        }
        final Context context = view.getContext();
        boolean isNetworkAvail = NetworkHelper.isNetworkAvailable(context);
        if (!isNetworkAvail){
            AlertDialog.Builder builder = DefaultAlertDialogHelper.createAlertDialogBuilderWith(context,
                    context.getString(R.string.common_info),
                    context.getString(R.string.network_error));
            builder.setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    webViewWeakReference.get().reload();
                }
            });
            builder.create().show();
        }
    }

    /**
     * The in-memory flag and the stored preference are both cleared first, so cookies are written
     * at most once per setting of the flag, even when no token is stored and nothing gets written.
     */
    private void setCookies() {
        if (MyApplication.needToSetCookies) {
            Context context = webViewWeakReference.get().getContext();
            PreferenceUtil.instance(context).putNeedToSetCookie(false);
            MyApplication.needToSetCookies = false;
            String tokenId = PreferenceUtil.instance(context).regId();
            if (tokenId != null) {
                String appVersion = JavascriptConnector.getCurrentAppVersion(context);
                if (appVersion == null) {
                    appVersion = "";
                }
                String osVersion = android.os.Build.VERSION.RELEASE;
                List<String> cookies = new ArrayList<>();
                try {
                    // URL-encoding keeps characters such as = or ; in the token from breaking the
                    // cookie string; if encoding throws, the raw token is kept.
                    tokenId = URLEncoder.encode(tokenId, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e("SolriRo", e.getMessage());
                }
                cookies.add("deviceToken=" + tokenId);
                cookies.add("appVersion=" + appVersion);
                cookies.add("osVersion=" + osVersion);
                cookies.add("os=Android");
                // Each of the four cookies is set for both the http and https origin of the app's
                // domain, making eight setCookie calls.
                for (String cookie : cookies) {
                    CookieManager.getInstance().setCookie("http://" + MainActivity.getDomainAddress(), cookie);
                    CookieManager.getInstance().setCookie("https://" + MainActivity.getDomainAddress(), cookie);
                }
                // Persists the cookies with CookieSyncManager before Lollipop and with
                // CookieManager.flush from Lollipop on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    CookieSyncManager.getInstance().sync();
                } else {
                    CookieManager.getInstance().flush();
                }
            }
        }
    }


    /**
     * String-based error callback: the delegate always hears of the failure, but the retry dialog
     * is offered only for URLs on the app's own domain.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (delegateWeakReference != null) {
            WebViewWrapperDelegate delegate = delegateWeakReference.get();
            if (delegate != null) {
                delegate.didFailLoad(this);
            }
        }
        if (failingUrl.startsWith("http://" + MainActivity.getDomainAddress()) || failingUrl.startsWith("https://" + MainActivity.getDomainAddress())) {
            showServerErrorInfoIfAppropriate(errorCode);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (!request.isForMainFrame()) {
            return; // a failed image or script leaves the page loaded
        }
        if (delegateWeakReference != null) {
            WebViewWrapperDelegate delegate = delegateWeakReference.get();
            if (delegate != null) {
                delegate.didFailLoad(this);
            }
        }
        // WebResourceError.getErrorCode needs API 23, so below that only the delegate is told.
        if (Build.VERSION.SDK_INT >= 23) {
            String failingUrl = request.getUrl().toString();
            if (failingUrl.startsWith("http://" + MainActivity.getDomainAddress()) || failingUrl.startsWith("https://" + MainActivity.getDomainAddress())) {
                showServerErrorInfoIfAppropriate(error.getErrorCode());
            }
        }
    }

    /**
     * Receives HTTP status codes such as 404 or 500; these are positive and never equal the
     * negative WebViewClient.ERROR_ constants, so every main-frame HTTP error on the app's domain
     * reaches the default branch and shows the server-error dialog.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        if (!request.isForMainFrame()) {
            return; // a failed image or script leaves the page loaded
        }
        if (delegateWeakReference != null) {
            WebViewWrapperDelegate delegate = delegateWeakReference.get();
            if (delegate != null) {
                delegate.didFailLoad(this);
            }
        }
        if (Build.VERSION.SDK_INT >= 23) {
            String failingUrl = request.getUrl().toString();
            if (failingUrl.startsWith("http://" + MainActivity.getDomainAddress()) || failingUrl.startsWith("https://" + MainActivity.getDomainAddress())) {
                showServerErrorInfoIfAppropriate(errorResponse.getStatusCode());
            }
        }
    }


    /**
     * Host lookup, unsupported auth scheme and unsupported URL scheme errors show nothing; any
     * other code shows a server-error dialog whose retry button reloads the current WebView.
     */
    protected void showServerErrorInfoIfAppropriate(int errorCode)
    {
        switch (errorCode) {
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                break;

            default:
                final Context context = webViewWeakReference.get().getContext();
                if (context != null) {
                    AlertDialog.Builder builder = DefaultAlertDialogHelper.createAlertDialogBuilderWith(context,
                            context.getString(R.string.common_info),
                            context.getString(R.string.server_error));
                    builder.setPositiveButton(R.string.common_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            webViewWeakReference.get().reload();
                        }
                    });
                    builder.create().show();
                }
                break;
        }
    }
}
