package solriro.seedpaper.com.app;

import java.lang.ref.WeakReference;

import solriro.seedpaper.com.app.views.webview.KeeperBase;
import solriro.seedpaper.com.app.views.webview.PendingUrlKeeper;
import solriro.seedpaper.com.app.views.webview.UrlInfo;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandler;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerKeeper;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerWatcher;
import solriro.seedpaper.com.app.views.webview.wrappers.WebViewWrapper;
import solriro.seedpaper.com.app.views.webview.wrappers.WebViewWrapperFactory;

public class HybridAppManager implements RequestHandlerWatcher {
    private WeakReference<RequestHandlerWatcher> watcherWeakReference;
    private KeeperBase<WebViewWrapperFactory> wrapperFactoryKeeper = new KeeperBase<>();
    private RequestHandlerKeeper requestHandlerKeeper = new RequestHandlerKeeper();
    private PendingUrlKeeper pendingUrlKeeper = new PendingUrlKeeper();

    public HybridAppManager() {
        requestHandlerKeeper.set(this);
    }

    public void set(RequestHandlerWatcher requestHandlerWatcher) {
        watcherWeakReference = new WeakReference<>(requestHandlerWatcher);
    }

    public void put(@Enums.DomainIds int domainId, UrlInfo pendingUrl) {
        pendingUrlKeeper.put(domainId, pendingUrl);
    }

    public void put(@Enums.DomainIds int domainId, WebViewWrapperFactory factory) {
        factory.set(requestHandlerKeeper);
        wrapperFactoryKeeper.put(domainId, factory);
    }

    public void put(@Enums.DomainIds int domainId, RequestHandler handler) {
        requestHandlerKeeper.put(domainId, handler);
    }

    public WebViewWrapper getWebViewWrapper(@Enums.DomainIds int domainId) {
        WebViewWrapperFactory factory = wrapperFactoryKeeper.get(domainId);
        return factory != null ? factory.create(domainId) : null;
    }

    public UrlInfo getPendingUrl(@Enums.DomainIds int domainId) {
        return pendingUrlKeeper.pop(domainId);
    }

    public boolean findHandler(UrlInfo url) {
        return requestHandlerKeeper.findHandler(url);
    }

    @Override
    public void notifyHandlerType(RequestHandlerType type) {
        if (watcherWeakReference != null && watcherWeakReference.get() != null) {
            watcherWeakReference.get().notifyHandlerType(type);
        }
    }

    @Override
    public void onNewHandlerFound(@Enums.DomainIds int domainId, UrlInfo url) {
        pendingUrlKeeper.put(domainId, url);
        if (watcherWeakReference != null && watcherWeakReference.get() != null) {
            watcherWeakReference.get().onNewHandlerFound(domainId, url);
        }
    }

    @Override
    public void noHandlersFound(String url) {
        if (watcherWeakReference != null && watcherWeakReference.get() != null) {
            watcherWeakReference.get().noHandlersFound(url);
        }
    }
}
