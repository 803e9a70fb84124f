/*
 * Claims pages on the configured domain whose URL contains Detail.do, mentorProfile.do or
 * /event/eventApply.do. It checks itself first, so a view using it keeps such pages and offers
 * every other URL to the remaining handlers.
 */
package solriro.seedpaper.com.app.views.webview.requesthandlers;

import solriro.seedpaper.com.app.Enums;
import solriro.seedpaper.com.app.views.MainActivity;

public class RequestHandlerDetail implements RequestHandler {

    @Override
    public boolean canHandle(String url) {
        String domainAddress = MainActivity.getDomainAddress();
        String normalDomainPrefix = "http://" + domainAddress;
        String secureDomainPrefix = "https://" + domainAddress;
        boolean isSeedDomain = url.startsWith(normalDomainPrefix) ||
                url.startsWith(secureDomainPrefix);
        // Plain substring tests, so any path or query containing one of these strings counts.
        boolean containsDetailDo =  url.contains("Detail.do") ||
                url.contains("mentorProfile.do") ||
                url.contains("/event/eventApply.do");
        return isSeedDomain && containsDetailDo;
    }

    @Override
    public boolean shouldCheckMyselfFirst() {
        return true;
    }

    @Override
    public int getDomainId() {
        return Enums.DomainIds.detail;
    }
}
