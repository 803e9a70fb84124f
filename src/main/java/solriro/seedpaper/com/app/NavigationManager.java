package solriro.seedpaper.com.app;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.Stack;

import solriro.seedpaper.com.app.transactions.TransactionInfo;
import solriro.seedpaper.com.app.views.webview.KeeperBase;
import solriro.seedpaper.com.app.views.webview.UrlInfo;
import solriro.seedpaper.com.app.views.webview.WebViewFragment;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerWatcher;

public class NavigationManager implements RequestHandlerWatcher {
    private final FragmentManager fragmentManager;
    private final int containerId;
    private boolean hasOpenedInitialPage = false;
    public static boolean hasShownInitialPage = false;
    private boolean isAnimationEnabled;
    private Stack<Integer> transactionHistory = new Stack<>();
    private HybridAppManager hybridAppManager = new HybridAppManager();
    private KeeperBase<TransactionInfo> transactionInfoKeeper = new KeeperBase<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NavigationManager(FragmentManager fragmentManager, @IdRes int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
        hybridAppManager.set(this);
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        isAnimationEnabled = animationEnabled;
    }

    public HybridAppManager getHybridAppManager() {
        return hybridAppManager;
    }

    public void put(int domainId, TransactionInfo transactionInfo) {
        transactionInfoKeeper.put(domainId, transactionInfo);
    }

    public void openInitialPage(String url) {
        if (!hasOpenedInitialPage && getHybridAppManager().findHandler(new UrlInfo(url))) {
            hasOpenedInitialPage = true;
        }
    }

    public void openPopup(UrlInfo url) {
        getHybridAppManager().put(Enums.DomainIds.popup, url);
        handler.post(new Runnable() {
            @Override
            public void run() {
                TransactionInfo transactionInfo = transactionInfoKeeper.get(Enums.DomainIds.popup);
                if (transactionInfo != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    boolean closeCurrentView = false;
                    if (transactionHistory.size() > 0) {
                        int lastDomainId = transactionHistory.peek();
                        TransactionInfo lastTransactionInfo = transactionInfoKeeper.get(lastDomainId);
                        closeCurrentView = lastTransactionInfo.isInstant();
                    }
                    proceedTransaction(closeCurrentView, transaction, containerId, Enums.DomainIds.popup, transactionInfo.getFragmentFactory().create(Enums.DomainIds.popup, NavigationManager.this));
                }
            }
        });
    }

    private void openPage(final int domainId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                TransactionInfo transactionInfo = transactionInfoKeeper.get(domainId);
                if (transactionInfo != null) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    boolean closeCurrentView = false;
                    if (transactionHistory.size() > 0) {
                        int lastDomainId = transactionHistory.peek();
                        TransactionInfo lastTransactionInfo = transactionInfoKeeper.get(lastDomainId);
                        if (lastTransactionInfo != null && lastTransactionInfo.getDomainId() == domainId) {
                            return;
                        }
                        closeCurrentView = lastTransactionInfo.isInstant();
                    }
                    proceedTransaction(closeCurrentView, transaction, containerId, domainId, transactionInfo.getFragmentFactory().create(domainId, NavigationManager.this));
                }
            }
        });
    }

    @Override
    public void notifyHandlerType(RequestHandlerType type) {
        if (type == RequestHandlerType.closeCurrentView) {
            closeLastFragment();
        }
    }

    @Override
    public void onNewHandlerFound(int domainId, UrlInfo url) {
        openPage(domainId);
    }

    private void proceedTransaction(boolean closeCurrentView, FragmentTransaction transaction, int containerId, int domainId, Fragment fragment) {
        TransactionInfo transactionInfo = transactionInfoKeeper.get(domainId);
        if (transactionInfo != null) {
            if (domainId != Enums.DomainIds.popup && transactionHistory.contains(domainId)) {
                dismissUntilFound(domainId);
            } else {
                if (isAnimationEnabled && hasShownInitialPage) {
                    transactionInfo.applyAnimation(transaction);
                }
                if (closeCurrentView) {
                    transactionHistory.pop();
                    transactionHistory.push(domainId);
                    transaction.replace(containerId, fragment);
                } else {
                    transactionHistory.push(domainId);
                    transaction.addToBackStack("" + domainId);
                    transaction.add(containerId, fragment);
                }
                transaction.commit();
            }
        }
    }

    private void dismissUntilFound(int domainId) {
        while (transactionHistory.peek() != domainId) {
            transactionHistory.pop();
        }
        fragmentManager.popBackStack("" + domainId, 0);
    }

    @Override
    public void noHandlersFound(String url) {
    }

    public boolean canCloseCurrentView() {
        return transactionHistory.size() > 1;
    }

    public void closeLastFragment() {
        if (canCloseCurrentView()) {
            transactionHistory.pop();
            fragmentManager.popBackStack();
        }
    }

    public int getLastTransactionId() {
        return transactionHistory.size() > 0 ? transactionHistory.peek() : -1;
    }

    public void loadUrl(String url) {
        WebViewFragment fragment = (WebViewFragment) fragmentManager.findFragmentById(R.id.container);
        fragment.loadUrl(url);
    }
}
