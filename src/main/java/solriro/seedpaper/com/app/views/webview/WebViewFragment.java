/*
 * Shows one WebView for a domain id, either as a full-screen page or as a popup with a close
 * button and a header that slides away while scrolling. onCreateView inflates the layout for the
 * chosen mode. It then takes the shared WebViewWrapper for the domain from the navigation
 * manager's HybridAppManager, binds this WebView to it and registers this fragment as its
 * delegate, then applies settings, the JavaScript bridge and the chrome client. The wrapper's load
 * callbacks toggle the loading views, and in popups the touch handling moves the header through
 * its top margin. loadPendingUrlIfPossible uses webView and wrapper, so it needs the view to
 * exist; it loads the pending URL, runs a stored JavaScript callback once and reloads the main
 * domain after a login visit. The static flags hasVisitedLogin and
 * NavigationManager.hasShownInitialPage are shared by every instance.
 */
package solriro.seedpaper.com.app.views.webview;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import solriro.seedpaper.com.app.Enums;
import solriro.seedpaper.com.app.HybridAppManager;
import solriro.seedpaper.com.app.NavigationManager;
import solriro.seedpaper.com.app.R;
import solriro.seedpaper.com.app.utils.PreferenceUtil;
import solriro.seedpaper.com.app.views.MainActivity;
import solriro.seedpaper.com.app.views.webview.delegates.WebViewWrapperDelegate;
import solriro.seedpaper.com.app.views.webview.requesthandlers.InstagramHandler;
import solriro.seedpaper.com.app.views.webview.wrappers.WebViewWrapper;

public class WebViewFragment extends Fragment implements DomainFamily, WebViewWrapperDelegate {

    // Dependencies
    private int domainId;
    /**
     * Held weakly so the fragment does not keep the navigation manager alive; every use
     * dereferences it with get().
     */
    private WeakReference<NavigationManager> navigationManagerWeakReference;
    /**
     * Shared wrapper for domainId, fetched in onCreateView only when a navigation manager was set
     * before the view was created.
     */
    private WebViewWrapper wrapper;
    /**
     * Selects the popup layout, header sliding and share menu; it only takes effect if set before
     * onCreateView runs.
     */
    private boolean isPopupType;

    // Instance Variables
    private WebView webView;
    /**
     * Child window built by onCreateWindow for dialog requests and stacked inside
     * webViewContainer.
     */
    private WebView popupWebView;
    private ProgressBar loadingIndicator;
    /**
     * Full-screen cover that exists only in the non-popup layout; it stays null in popups.
     */
    private ViewGroup loadingView;

    /**
     * These views exist only in the popup layout and stay null otherwise.
     */
    private ViewGroup header;
    private ViewGroup webViewContainer;
    private ViewGroup externalPopupHeaderView;
    private TextView loginTextView;

    /**
     * cumulatedDistance sums touch movement in pixels, positive when the finger moves up the
     * screen and negative when it moves down; lastScrollOffsetY is the touch Y at the last applied
     * header step.
     */
    private int cumulatedDistance, lastScrollOffsetY;
    private Direction direction = Direction.idle;
    /**
     * Makes the choice between the login header and the external header happen only once per
     * fragment.
     */
    private boolean hasSetHeader = false;

    // Static Variables
    private static final String JAVASCRIPT_INTERFACE_NAME = "Android";
    /**
     * Public and static, so it can be set from outside; the next loadPendingUrlIfPossible on the
     * main domain clears it and reloads the page.
     */
    public static boolean hasVisitedLogin = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
    }

    public void setDomainId(int domainId) {
        this.domainId = domainId;
    }

    public void setNavigationManager(NavigationManager navigationManager) {
        this.navigationManagerWeakReference = new WeakReference<>(navigationManager);
    }

    public void setIsPopupType(boolean isPopupType) {
        this.isPopupType = isPopupType;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;
        if (isPopupType) {
            view = inflater.inflate(R.layout.fragment_popup_webview, container, false);
            Button closeButton = view.findViewById(R.id.closeButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationManagerWeakReference.get().closeLastFragment();
                }
            });

            header = view.findViewById(R.id.header);
            externalPopupHeaderView = view.findViewById(R.id.externalPopupTitleView);
            loginTextView = view.findViewById(R.id.loginTextView);

            webViewContainer = view.findViewById(R.id.webViewContainer);

            TextView title = view.findViewById(R.id.titleTextView);
            // Both typefaces are loaded from assets on every popup view creation.
            Typeface titleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/WorkSans-SemiBold.ttf");
            title.setTypeface(titleTypeface);
            loginTextView.setTypeface(titleTypeface);

            TextView subTitle = view.findViewById(R.id.subtitleTextView);
            Typeface subTitleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/WorkSans-Regular.ttf");
            subTitle.setTypeface(subTitleTypeface);

        } else {
            view = inflater.inflate(R.layout.fragment_webview, container, false);
            loadingView = view.findViewById(R.id.loadingView);
            // Only the first page shown in the app gets the cover, because the static flag is set
            // to true at the end of this method.
            loadingView.setVisibility(NavigationManager.hasShownInitialPage ? View.GONE : View.VISIBLE);
        }

        webView = view.findViewById(R.id.webView);
        loadingIndicator = view.findViewById(R.id.loadingIndicator);

        if (isPopupType) {
            // Returning false leaves the event to the WebView so the page still scrolls.
            // ACTION_DOWN records the start Y, ACTION_MOVE slides the header, and ACTION_UP snaps
            // it open or shut and clears the running sum.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        lastScrollOffsetY = (int) event.getY();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        onScrollChanged((int) event.getY());
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        scrollViewDidEndDragging();
                        cumulatedDistance = 0;
                    }
                    return false;
                }
            });
        }

        if (navigationManagerWeakReference != null) {
            HybridAppManager manager = navigationManagerWeakReference.get().getHybridAppManager();

            wrapper = manager.getWebViewWrapper(domainId);
            wrapper.setWebView(webView);
            wrapper.setDelegate(this);
        }

        initializeWebView(webView);
        // Set after initialization so this and later fragments skip the loading cover.
        NavigationManager.hasShownInitialPage = true;

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items left by other fragments, so only popups show the share menu.
        menu.clear();

        if (isPopupType) {
            inflater.inflate(R.menu.menu_options, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_item_share:
                if (getFragmentManager().findFragmentById(R.id.container) != this) {
                    result = false; // only the screen on top shares its page
                    break;
                }
                ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
                // The share intent carries the page URL current at the moment the item is
                // selected.
                shareActionProvider.setShareIntent(createShareIntent(webView.getUrl()));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private Intent createShareIntent(String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    @Override
    public void webViewDidStartLoad(WebViewWrapper sender) {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void webViewDidFinishLoad(WebViewWrapper sender) {
        hideLoadingIndicator();
    }

    @Override
    public void didFailLoad(WebViewWrapper sender) {
        hideLoadingIndicator();
    }

    /**
     * Runs on both finish and failure, so the first-page cover never stays up after an error.
     */
    private void hideLoadingIndicator() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }

        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Example at density 2 with lastScrollOffsetY 500 and currentY 490: the direction is
     * movingDown, the sum becomes 10 px and 10 / 2 gives 5, so the header margin drops by 5. The
     * sum then resets and lastScrollOffsetY becomes 490. If the move is under one dp, the sum is
     * kept and the last Y stays where it was. An unchanged Y returns early and keeps the old
     * direction.
     */
    private void onScrollChanged(int currentY) {
        if (currentY < lastScrollOffsetY) {
            direction = Direction.movingDown;
        } else if (currentY > lastScrollOffsetY) {
            direction = Direction.movingUp;
        } else {
            return;
        }

        int distanceInPixel = Math.abs(currentY - lastScrollOffsetY);

        if (direction == Direction.movingDown) {
            cumulatedDistance += distanceInPixel;
        } else {
            cumulatedDistance -= distanceInPixel;
        }

        // The dp count is computed from system metrics and then passed on as the margin change.
        int dp = (int) (Math.abs(cumulatedDistance) / Resources.getSystem().getDisplayMetrics().density);

        if (dp >= 1) {
            cumulatedDistance = 0;
            showNavigationBars(direction, dp);
            lastScrollOffsetY = currentY;
        }

    }

    /**
     * movingUp raises the margin toward 0, which reveals the header, and it is capped at 0.
     * Otherwise the margin goes down but no lower than minus the header height. Example with
     * height 120: a margin of -110 moved down by 20 gives -130, which is clamped to -120.
     */
    private void showNavigationBars(Direction direction, int distance) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.getLayoutParams();

        int newTopMargin;
        if (Direction.movingUp == direction) {
            newTopMargin = params.topMargin + distance;
            if (newTopMargin > 0) {
                newTopMargin = 0;
            }
        } else {
            newTopMargin = params.topMargin - distance;
            if (Math.abs(newTopMargin) > header.getHeight()) {
                newTopMargin = -header.getHeight();
            }
        }

        params.topMargin = newTopMargin;
        header.setLayoutParams(params);
    }

    /**
     * A header left partly shown snaps to whichever end is nearer. Example with height 120 and
     * margin -70: half is 60, and 70 >= 60 means hide, so the margin animates from -70 to -120 in
     * 100 ms. The height is halved in integer math, so a height of 121 gives a half of 60.
     */
    private void scrollViewDidEndDragging() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) header.getLayoutParams();

        // A header already fully shown or fully hidden needs no animation.
        if (params.topMargin != 0 && params.topMargin != -header.getHeight()) {
            float half = header.getHeight() / 2;
            boolean shouldHide = Math.abs(params.topMargin) >= half;
            final int distance = shouldHide ? -header.getHeight() : 0;

            final LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) header.getLayoutParams();
            ValueAnimator valueAnimator = ValueAnimator.ofInt(headerParams.topMargin, distance);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    headerParams.topMargin = (Integer) animation.getAnimatedValue();
                    header.requestLayout();
                }
            });

            valueAnimator.setDuration(100);
            valueAnimator.start();
        }
    }

    // region Other Delegate
    protected void initializeWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The object is exposed to page scripts under JAVASCRIPT_INTERFACE_NAME. This dereferences
        // the navigation manager, so it must be set before the view is created.
        webView.addJavascriptInterface(new JavascriptConnector(wrapper, navigationManagerWeakReference.get(), getActivity()), JAVASCRIPT_INTERFACE_NAME);
        setWebViewClient();

        webSettings.setSaveFormData(true);
        // Together with setJavaScriptCanOpenWindowsAutomatically, this routes window.open calls to
        // onCreateWindow instead of loading them in place.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(false);

        if (android.os.Build.VERSION.SDK_INT > 14) {
            // Text zoom is fixed at 100 percent on API levels above 14.
            webSettings.setTextZoom(100);

            if (android.os.Build.VERSION.SDK_INT >= 21) {
                // The mixed-content and third-party cookie calls exist only from API 21.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }

        if (Build.VERSION.SDK_INT <= 18) {
            // Password saving is switched off only on API 18 and below.
            webSettings.setSavePassword(false);
        }

        // Appends a marker to the WebView's default agent; it runs once per new WebView, so the
        // suffix is not doubled.
        setCustomUserAgent(webView);
    }


    private void setCustomUserAgent(WebView webView) {
        String originalUserAgent = webView.getSettings().getUserAgentString();
        String customUserAgent = originalUserAgent + " MobileApplication_0.1";
        webView.getSettings().setUserAgentString(customUserAgent);
    }

    protected void setWebViewClient() {

        // The prompt, confirm, alert and close overrides only defer to the default behavior;
        // onCreateWindow is the one with logic.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                boolean result = true;
                Message href = view.getHandler().obtainMessage();
                // Asks the engine to put the focused link's details into this message's data
                // bundle, which the non-dialog branch reads under "url".
                view.requestFocusNodeHref(href);

                // Dialog windows need webViewContainer, which only the popup layout provides.
                if (isDialog && webViewContainer != null) {
                    popupWebView = new WebView(view.getContext().getApplicationContext());
                    popupWebView.setVerticalScrollBarEnabled(false);
                    popupWebView.setHorizontalScrollBarEnabled(false);
                    popupWebView.getSettings().setJavaScriptEnabled(true);

                    popupWebView.setWebViewClient(new WebViewClient() {

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            // Returning false keeps every navigation inside the popup WebView.
                            return false;
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            return false;
                        }
                    });

                    popupWebView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onCloseWindow(WebView window) {
                            super.onCloseWindow(window);
                            // When the page closes its window, the popup is taken off the
                            // container and the opener shows again.
                            webViewContainer.removeView(popupWebView);
                        }


                        @Override
                        public void onHideCustomView() {
                            super.onHideCustomView();
                        }

                    });

                    popupWebView.getSettings().setSavePassword(false);
                    popupWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    popupWebView.getSettings().setSupportMultipleWindows(true);
                    popupWebView.getSettings().setAppCacheEnabled(true);

                    // It fills the container and is laid over the main WebView.
                    popupWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                    webViewContainer.addView(popupWebView);

                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    // Hands the new WebView back through the transport; sendToTarget completes the
                    // request so the opener's new window loads into it.
                    transport.setWebView(popupWebView);
                    resultMsg.sendToTarget();
                } else {
                    String url = href.getData().getString("url");

                    // With no link URL there is nothing to open, so the window request is refused.
                    if (url == null || url.isEmpty())
                        return false;

                    // Hand Instagram links to the installed app when possible
                    if (url.contains("www.instagram.com")) {
                        InstagramHandler instagramHandler = new InstagramHandler();
                        if (instagramHandler.canHandle(url)) {
                            boolean isInstagramInstalled = instagramHandler.runInstagram(getContext(), url);
                            if (isInstagramInstalled) {
                                // Once the installed app has opened the link, no popup is opened.
                                return false;
                            }
                        }
                    }

                    // Otherwise the link opens as a popup fragment in the app.
                    navigationManagerWeakReference.get().openPopup(new UrlInfo(url));
                    result = false;
                }

                return result;
            }
        });
    }
    //endregion

    //region DomainFamily implementation

    @Override
    public int getDomainId() {
        return this.domainId;
    }

    /**
     * Returns true when a history step was used, so the caller can fall back to its own back
     * handling on false.
     */
    public boolean goBackIfPossible() {
        boolean result = true;

        if (!webView.canGoBack()) {
            result = false;
        } else {
            webView.goBack();
        }

        return result;
    }

    //endregion

    private void prepareHeader(boolean isForLogin) {
        if (!hasSetHeader) {
            hasSetHeader = true;

            if (isForLogin) {
                loginTextView.setVisibility(View.VISIBLE);
            } else { // external URLs still have the "in app browser" instructions popup
                externalPopupHeaderView.setVisibility(View.VISIBLE);
            }

        }
    }

    public void loadPendingUrlIfPossible() {
        UrlInfo pendingUrl = navigationManagerWeakReference.get().getHybridAppManager().getPendingUrl(domainId);

        if (pendingUrl != null) {
            wrapper.load(pendingUrl);

            if (isPopupType && !hasSetHeader) {
                String solriRoDomain = MainActivity.getDomainAddress();

                String normalDomainPrefix = "http://" + solriRoDomain;
                String secureDomainPrefix = "https://" + solriRoDomain;

                String urlString = pendingUrl.getUrl();

                boolean isForLogin =
                    (urlString.startsWith(normalDomainPrefix) || urlString.startsWith(secureDomainPrefix)) &&  urlString.contains("/login.do");

                prepareHeader(isForLogin);
            }
        }

        String callback = PreferenceUtil.instance(getActivity()).getReservedCallback();
        if (callback != null) {
            // A javascript: URL runs the stored callback in the current page; clearing it
            // afterwards makes it run only once.
            webView.loadUrl("javascript:" + callback);
            PreferenceUtil.instance(getActivity()).putReservedCallback(null);
        }

        // The main domain reloads once after a login page was visited, then the flag is cleared.
        if (getDomainId() == Enums.DomainIds.main && hasVisitedLogin) {
            hasVisitedLogin = false;
            webView.reload();
        }

    }

    public void loadUrl(String urlString) {
        webView.loadUrl(urlString);
    }

    /**
     * idle is only the starting value; onScrollChanged never sets it back.
     */
    private enum Direction {idle, movingUp, movingDown}
}
