/*
 * Immutable pair of a URL to load and an optional referer; the one-argument constructor leaves the
 * referer null.
 */
package solriro.seedpaper.com.app.views.webview;

public class UrlInfo {

    private final String url;
    private final String referer;

    public UrlInfo(String url) {
        this(url, null);
    }

    public UrlInfo(String url, String referer) {
        this.url = url;
        this.referer = referer;
    }

    public String getUrl() {
        return url;
    }

    public String getReferer() {
        return referer;
    }
}
