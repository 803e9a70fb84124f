/*
 * Builds a WebViewFragment with the given domain id and navigation manager; popup mode stays false
 * unless the caller sets it.
 */
package solriro.seedpaper.com.app.views.webview;

import android.support.v4.app.Fragment;

import solriro.seedpaper.com.app.NavigationManager;

public class WebViewFragmentFactory implements FragmentFactory {

    @Override
    public Fragment create(int domainId, NavigationManager navigationManager) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setDomainId(domainId);
        fragment.setNavigationManager(navigationManager);
        return fragment;
    }
}
