/*
 * Exposes the integer domain id that an implementing object reports.
 */
package solriro.seedpaper.com.app.views.webview;

public interface DomainFamily {

    int getDomainId();
}
