/*
 * Creates a fragment for a domain id, wired to a navigation manager.
 */
package solriro.seedpaper.com.app.views.webview;

import android.support.v4.app.Fragment;

import solriro.seedpaper.com.app.NavigationManager;

public interface FragmentFactory {

    Fragment create(int domainId, NavigationManager navigationManager);
}
