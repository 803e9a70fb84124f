/*
 * Creates a DefaultWebViewWrapper for each domain id and gives it the RequestHandlerKeeper last
 * passed to set, held through a weak reference so the factory does not keep the keeper alive.
 */
package solriro.seedpaper.com.app.views.webview.wrappers;

import java.lang.ref.WeakReference;

import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerKeeper;

public class DefaultWebViewWrapperFactory implements WebViewWrapperFactory {


    private WeakReference<RequestHandlerKeeper> requestHandlerKeeperWeakReference;

    @Override
    public WebViewWrapper create(int domainId) {
        WebViewWrapper webViewWrapper = new DefaultWebViewWrapper(domainId);
        // Skipped if set was never called or the keeper has been garbage-collected, in which case
        // the wrapper is returned with no keeper.
        if(requestHandlerKeeperWeakReference !=null && requestHandlerKeeperWeakReference.get()!=null) {
            webViewWrapper.setRequestHandlerKeeper(requestHandlerKeeperWeakReference.get());
        }
        return webViewWrapper;
    }


    @Override
    public void set(RequestHandlerKeeper requestHandlerKeeper) {
        this.requestHandlerKeeperWeakReference = new WeakReference<>(requestHandlerKeeper);
    }
}
