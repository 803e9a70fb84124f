/*
 * Decides which URLs a popup-style view keeps: anything off the configured domain, plus on-domain
 * login, join, terms, privacy, SNS callback and feed pages. It checks itself first, so a view
 * using it keeps these URLs and passes other on-domain pages to the remaining handlers.
 */
package solriro.seedpaper.com.app.views.webview.requesthandlers;

import solriro.seedpaper.com.app.Enums;
import solriro.seedpaper.com.app.views.MainActivity;

public class RequestHandlerPopup implements RequestHandler {

    @Override
    public boolean canHandle(String url) {
        String domainAddress = MainActivity.getDomainAddress();
        String normalDomainPrefix = "http://" + domainAddress;
        String secureDomainPrefix = "https://" + domainAddress;
        boolean isCurrentDomain = url.startsWith(normalDomainPrefix) ||
                url.startsWith(secureDomainPrefix);
        boolean containsAuthPostfix = url.contains("/login.do") ||
                url.contains("/join.do") ||
                url.contains("/notice/terms.do") ||
                url.contains("/notice/privacy.do") ||
                url.contains("/member/loginAct.do") ||
                url.contains("/instaLogin.do") ||
                url.contains("/sns/instaCallback.do") ||
                url.contains("/event/myInstaFeed.do") ||
                url.contains("/event/myFbFeed.do");
        // Same as !isCurrentDomain || containsAuthPostfix; for example, an external site gives
        // true, while an on-domain page without one of these paths gives false.
        return (isCurrentDomain && containsAuthPostfix) || !isCurrentDomain;
    }

    @Override
    public boolean shouldCheckMyselfFirst() {
        return true;
    }

    @Override
    public int getDomainId() {
        return Enums.DomainIds.popup;
    }
}
