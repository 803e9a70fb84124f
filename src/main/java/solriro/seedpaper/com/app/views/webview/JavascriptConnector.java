/*
 * Exposes methods to JavaScript in a WebView so that pages on the app's own domain can open
 * external links, go back, close views, open popups, read app and push settings, change push
 * consent, copy text and log. Each bridge method first checks that the page the wrapper last
 * loaded is on the domain returned by MainActivity. Most methods then post their work to a
 * main-thread handler. Results reach the page by loading "javascript:window.<callback>(...)" URLs.
 * A push consent change may first fetch a token on a background thread, and it ends in an
 * AsyncTask that calls the push service and reports the outcome to the page.
 */
package solriro.seedpaper.com.app.views.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.android.gms.iid.InstanceID;

import java.lang.ref.WeakReference;

import solriro.seedpaper.com.app.NavigationManager;
import solriro.seedpaper.com.app.R;
import solriro.seedpaper.com.app.fcm.PushServiceHelper;
import solriro.seedpaper.com.app.utils.PreferenceUtil;
import solriro.seedpaper.com.app.views.MainActivity;
import solriro.seedpaper.com.app.views.webview.wrappers.WebViewWrapper;

public class JavascriptConnector {

    private final static String pushUpdateApi = "";

    private final Activity activity;
    /**
     * Bound to the main looper because bridge calls arrive off the UI thread, while WebView and
     * fragment calls must run on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WebViewWrapper wrapper;
    private final NavigationManager navigationManager;

    public JavascriptConnector(WebViewWrapper wrapper, NavigationManager navigationManager, Activity activity) {
        this.wrapper = wrapper;
        this.navigationManager = navigationManager;
        this.activity = activity;
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW, directly on the calling thread. It
     * returns the URL when the activity started, and null when the input is empty, the activity is
     * missing, the caller is off-domain, or startActivity throws, e.g. when no app can open the
     * URL.
     */
    @JavascriptInterface
    public String openChromeWindow(String url)
    {
        if (url == null || url.isEmpty() || activity == null || !isCalledFromOwnDomain())
        {
            url = null;
        }
        else
        {
            try
            {
                Uri parseUrl = Uri.parse(url);
                Intent startChromeBrowse = new Intent(android.content.Intent.ACTION_VIEW, parseUrl);
                activity.startActivity(startChromeBrowse);
            }
            catch (Exception e)
            {
                url = null;
            }
        }

        return url;
    }

    /**
     * Acts like a back press: it steps back in the WebView history when there is any, otherwise it
     * closes the top fragment.
     */
    @JavascriptInterface
    public void goBack() {
        if (!isCalledFromOwnDomain()) return;
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (wrapper.getWebView().canGoBack()) {
                    wrapper.getWebView().goBack();
                } else {
                    //close this fragment
                    navigationManager.closeLastFragment();
                }
            }
        });
    }

    @JavascriptInterface
    public void closeCurrentView() {
        if (!isCalledFromOwnDomain()) return;

        handler.post(new Runnable() {

            @Override
            public void run() {
                navigationManager.closeLastFragment();
            }
        });
    }

    /**
     * Opens url as a popup through the navigation manager, pairing it in the UrlInfo with the page
     * the wrapper last loaded.
     */
    @JavascriptInterface
    public void showPopup(final String title, final String url, final String returnUrl) {
        if (!isCalledFromOwnDomain()) return;

        handler.post(new Runnable() {

            @Override
            public void run() {
                navigationManager.openPopup(new UrlInfo(url, wrapper.getLastUrl()));
            }
        });
    }

    /**
     * Answers with the device token, app version, OS release and "Android" as one single-quoted
     * pseudo-JSON string passed to window.<callbackMethodName>. For example, callback "onInfo",
     * token "abc", version "1.2" and release "9" load javascript:window.onInfo("{'deviceToken':
     * 'abc','appVersion': '1.2','osVersion': '9','os': 'Android'}").
     */
    @JavascriptInterface
    public void requestAppInfo(final String callbackMethodName) {
        if (!isCalledFromOwnDomain()) return;

        handler.post(new Runnable() {

            @Override
            public void run() {

                try
                {
                    String deviceToken = PreferenceUtil.instance(activity).regId();
                    String appVersion = getCurrentAppVersion(activity);
                    // A missing version name is sent as an empty string instead of the text
                    // "null".
                    if (appVersion == null)
                    {
                        appVersion = "";
                    }

                    String osVersion = android.os.Build.VERSION.RELEASE;

                    String command = "window." + callbackMethodName + "(\"" + "{'deviceToken': '" + deviceToken + "','appVersion': '" + appVersion + "','osVersion': '" + osVersion + "','os': 'Android'}" + "\")";

                    wrapper.getWebView().loadUrl("javascript:" + command);
                }
                catch (Exception e)
                {
                    Log.e("SolriRo", e.getMessage());
                }
            }
        });
    }

    /**
     * Reads the versionName of this app's own package, and returns null after logging if the
     * package manager cannot find it.
     */
    public static String getCurrentAppVersion(Context appContext)
    {
        String result = null;

        try
        {
            PackageInfo pInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            result = pInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("SolriRo", e.getMessage());
        }

        return result;
    }

    /**
     * Reports the stored push consent to window.<callbackMethodName> as 1 or 0, e.g.
     * "{'isPushAllowed': 1}".
     */
    @JavascriptInterface
    public void getIsPushAllowed(final String callbackMethodName){
        if (!isCalledFromOwnDomain()) return;

        handler.post(new Runnable() {

            @Override
            public void run() {
                boolean isPushAllowed = PreferenceUtil.instance(activity).getAgreedForPushRegistration();
                String resultJson = "{'isPushAllowed': " + (isPushAllowed ? 1 : 0) + "}";
                String command = "window." + callbackMethodName + "(\"" + resultJson + "\")";
                wrapper.getWebView().loadUrl("javascript:" + command);
            }
        });
    }

    /**
     * Writes to the info log straight from the bridge thread, since it touches no view.
     */
    @JavascriptInterface
    public void log(String message){
        if (!isCalledFromOwnDomain()) return;
        Log.i("SolriRo", message);
    }

    /**
     * With a stored token and consent already on record, this saves the new choice and sends it to
     * the push service at once. Otherwise getDeviceToken starts token registration, which sends
     * the update itself, and the choice is saved only after the service accepts it.
     */
    @JavascriptInterface
    public void setIsPushAllowed(final boolean allow){
        if (!isCalledFromOwnDomain()) return;

        handler.post(new Runnable() {

            @Override
            public void run() {
                String deviceToken = getDeviceToken(allow);
                if (deviceToken != null) {
                    PreferenceUtil.instance(activity).putHasAgreedForPushRegistration(allow);

                    new UpdatePushEnabledTask(wrapper.getWebView(), deviceToken, allow).execute();
                }
            }
        });
    }

    /**
     * Puts text on the clipboard as a plain-text clip with a fixed label and shows a short toast.
     * It does nothing when there is no activity, and logs any failure.
     */
    @JavascriptInterface
    public void copyToClipboard(final String text) {
        if (!isCalledFromOwnDomain()) return;

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (activity != null) {

                    try {
                        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("공유하기", text);

                        clipboard.setPrimaryClip(clip);

                        Toast.makeText(activity, "클립보드에 복사 되었습니다.", Toast.LENGTH_SHORT).show();
                    }

                    catch (Exception e) {
                        Log.e("SolriRo", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Stores the given callback string in preferences; this class only writes it and never reads
     * it back.
     */
    @JavascriptInterface
    public void reserveCallbackForPreviousPage(final String callbackWithParam) {
        if (!isCalledFromOwnDomain()) return;

        handler.post(new Runnable() {

            @Override
            public void run() {
                PreferenceUtil.instance(activity).putReservedCallback(callbackWithParam);
            }
        });
    }

    /**
     * Sends a push consent change to the push service off the UI thread. On success it saves the
     * choice and calls window.onPushAllowedChanged on the page; on failure it shows the server
     * error toast.
     */
    private class UpdatePushEnabledTask extends AsyncTask<Void, Void, Boolean> {

        private PushServiceHelper service;
        private final String deviceToken;
        private final boolean isPushEnabled;
        /**
         * Weak so the pending request does not keep the WebView reachable; the page call is
         * skipped once the view has been collected.
         */
        private WeakReference<WebView> webViewWeakReference;

        public UpdatePushEnabledTask(WebView webView, String deviceToken, final boolean isPushEnabled) {
            this.service = new PushServiceHelper(activity);
            this.isPushEnabled = isPushEnabled;
            this.deviceToken = deviceToken;

            webViewWeakReference = new WeakReference<WebView>(webView);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return updatePushEnabled(deviceToken, isPushEnabled);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    if (result == false) {
                        Toast.makeText(activity, activity.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    } else {
                        PreferenceUtil.instance(activity).putHasAgreedForPushRegistration(isPushEnabled);

                        if (webViewWeakReference != null && webViewWeakReference.get() != null) {
                            // Concatenating the boolean writes the literal true or false into the
                            // call, e.g. window.onPushAllowedChanged(false).
                            webViewWeakReference.get().loadUrl("javascript:window.onPushAllowedChanged(" + isPushEnabled + ")");
                        }
                    }
                }
            });
        }

        private Boolean updatePushEnabled(String deviceToken, boolean isEnabled) {
            return service.update(deviceToken, isEnabled);
        }
    }

    /**
     * Fetches a token on a new thread because InstanceID.getToken blocks, stores it as the
     * registration id, then sends the consent change with it. A null token or an exception ends
     * the flow, with at most a log line.
     */
    private void registerForGcm(final boolean isPushEnabled)
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                InstanceID instanceID = InstanceID.getInstance(activity);
                try
                {
                    String senderId = activity.getString(R.string.gcm_defaultSenderId);
                    String token = instanceID.getToken(senderId, "GCM", null);
                    if (token != null)
                    {
                        PreferenceUtil.instance(activity).putRegId(token);
                        new UpdatePushEnabledTask(wrapper.getWebView(), token, isPushEnabled).execute();
                    }
                }
                catch (Exception e)
                {
                    Log.e("SolriRo", e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Returns the stored token only when one exists and consent was given before. Otherwise it
     * starts registerForGcm with the requested choice and returns null, so the caller skips its
     * own update.
     */
    private String getDeviceToken(boolean allow)
    {
        PreferenceUtil prefUtil = PreferenceUtil.instance(activity);
        String deviceToken = prefUtil.regId();

        if(deviceToken == null || deviceToken.isEmpty() || prefUtil.getAgreedForPushRegistration() == false)
        {
            registerForGcm(allow);
            return null;
        }
        return deviceToken;
    }

    // Only the pages of the site may call the app: the bridge stays shut to any other page the view shows
    private boolean isCalledFromOwnDomain()
    {
        String pageUrl = wrapper.getLastUrl();
        if (pageUrl == null)
        {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        return ("http".equals(page.getScheme()) || "https".equals(page.getScheme())) && MainActivity.getDomainAddress().equals(page.getAuthority());
    }
}
