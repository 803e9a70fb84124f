/*
 * Checks when the main screen's WebViewClient offers a retry dialog. The client callbacks are
 * called directly on the page's WebView. retry checks the message of the latest AlertDialog,
 * presses its positive button and idles, and the page's reload count is checked afterwards. These
 * errors show no dialog: errors for subresources, errors on other hosts, and host-lookup,
 * unsupported-scheme and auth-scheme errors.
 */
package solriro.seedpaper.com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import solriro.seedpaper.com.app.views.MainActivity;

public class ErrorDialogTest extends AppTestBase {

    /**
     * The positive button reloads the page, so each call adds one to getReloadInvocations.
     */
    private static void retry(WebView page, int messageId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getContext().getString(messageId), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The tests vary only the URL and the main-frame flag, so the other methods return fixed
     * values.
     */
    private static WebResourceRequest request(final String url, final boolean isForMainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return isForMainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void pageFinishedWithoutNetworkOffersRetry() {
        MainActivity main = startMain();
        WebView page = webView(main);
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, onPageFinished shows the network_error dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        shadowOf(page).getWebViewClient().onPageFinished(page, SITE);
        retry(page, R.string.network_error);
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    @Test
    public void errorsOnTheOwnDomainOfferRetryExceptLookupSchemeAndAuthErrors() {
        MainActivity main = startMain();
        WebView page = webView(main);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Six errors follow and none may show a dialog: three are on the own domain but of
        // excluded kinds, one is on another host, and the last two are subresource requests whose
        // main-frame flag is false.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "", SITE + "/a.do");
        client.onReceivedError(page, WebViewClient.ERROR_UNSUPPORTED_SCHEME, "", SITE + "/a.do");
        client.onReceivedError(page, WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME, "", SITE + "/a.do");
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "", "https://cdn.example/a.js");
        client.onReceivedHttpError(page, request(SITE + "/img/a.png", false), new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        client.onReceivedError(page, request(SITE + "/js/a.js", false), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return ""; }
        });
        // A null latest dialog proves that none of the six errors showed one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A connect error for an own-domain page and an HTTP 500 for a main-frame request each
        // show server_error, so the two retries give two reloads.
        client.onReceivedError(page, WebViewClient.ERROR_CONNECT, "", SITE + "/a.do");
        retry(page, R.string.server_error);
        client.onReceivedHttpError(page, request(SITE + "/b.do", true), new WebResourceResponse("text/html", "utf-8", 500, "Error", null, null));
        retry(page, R.string.server_error);
        assertEquals(2, shadowOf(page).getReloadInvocations());
    }
}
