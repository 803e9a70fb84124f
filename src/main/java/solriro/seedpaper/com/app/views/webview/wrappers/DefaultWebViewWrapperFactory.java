package solriro.seedpaper.com.app.views.webview.wrappers;

import java.lang.ref.WeakReference;

import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerKeeper;

public class DefaultWebViewWrapperFactory implements WebViewWrapperFactory {


    private WeakReference<RequestHandlerKeeper> requestHandlerKepperWeakReference;

    @Override
    public WebViewWrapper create(int domainId) {
        WebViewWrapper webViewWrapper = new DefaultWebViewWrapper(domainId);
        if(requestHandlerKepperWeakReference !=null && requestHandlerKepperWeakReference.get()!=null) {
            webViewWrapper.setRequestHandlerKeeper(requestHandlerKepperWeakReference.get());
        }
        return webViewWrapper;
    }


    @Override
    public void set(RequestHandlerKeeper requestHandlerKeeper) {
        this.requestHandlerKepperWeakReference = new WeakReference<>(requestHandlerKeeper);
    }
}
