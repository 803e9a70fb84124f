/*
 * Accepts URLs on the configured domain or on solriro.com, over http or https, and also a null
 * URL. It reports shouldCheckMyselfFirst as false, so a wrapper using it first offers each URL to
 * the other handlers and keeps it only if none of them takes it.
 */
package solriro.seedpaper.com.app.views.webview.requesthandlers;

import solriro.seedpaper.com.app.Enums;
import solriro.seedpaper.com.app.views.MainActivity;

public class RequestHandlerMain implements RequestHandler {

    @Override
    public boolean canHandle(String url) {
        boolean result = true;
        if (url != null) {
            String domainAddress = MainActivity.getDomainAddress();
            boolean normalSeedDomain = url.startsWith("http://" + domainAddress);
            boolean secureSeedDomain = url.startsWith("https://" + domainAddress);
            boolean normalWwwseedKoreaDomain = url.startsWith("http://solriro.com");
            boolean secureWwwseedKoreaDomain = url.startsWith("https://solriro.com");
            result = normalSeedDomain || secureSeedDomain || normalWwwseedKoreaDomain || secureWwwseedKoreaDomain;
        }
        return result;
    }

    @Override
    public boolean shouldCheckMyselfFirst() {
        return false;
    }

    @Override
    public int getDomainId() {
        return Enums.DomainIds.main;
    }
}
