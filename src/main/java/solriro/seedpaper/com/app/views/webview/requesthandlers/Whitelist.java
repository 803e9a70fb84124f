/*
 * URL prefixes, mostly embedded Facebook and YouTube widgets plus about:blank, that the wrapper
 * lets load in place without asking any handler. Matching is by prefix, so the scheme and host
 * must match exactly.
 */
package solriro.seedpaper.com.app.views.webview.requesthandlers;

public class Whitelist {

    public boolean has(String currentUrl) {
        return currentUrl.startsWith("https://staticxx.facebook.com") ||
                currentUrl.startsWith("https://m.facebook.com/plugins") ||
                currentUrl.startsWith("http://staticxx.facebook.com") ||
                currentUrl.startsWith("https://www.youtube.com/embed") ||
                currentUrl.startsWith("about:blank") ||
                currentUrl.startsWith("https://www.facebook.com/plugins") ||
                currentUrl.startsWith("https://www.facebook.com/connect");
    }
}
