/*
 * Recognises the Facebook dialog-close URL, which makes the wrapper close the current view.
 */
package solriro.seedpaper.com.app.views.webview.requesthandlers;

public class PopupClosure {

    public boolean shouldClose(String url) {
        return url.contains("www.facebook.com/dialog/return/close");
    }
}
