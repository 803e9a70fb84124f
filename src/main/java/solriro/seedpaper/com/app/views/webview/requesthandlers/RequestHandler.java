/*
 * A URL handler tied to a domain id that says whether it accepts a URL and whether it is asked
 * before other handlers.
 */
package solriro.seedpaper.com.app.views.webview.requesthandlers;

import solriro.seedpaper.com.app.views.webview.DomainFamily;

public interface RequestHandler extends DomainFamily {

    boolean canHandle(String url);
    boolean shouldCheckMyselfFirst();
}
