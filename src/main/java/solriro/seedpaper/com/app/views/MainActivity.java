/*
 * Hosts the app's web screens: onCreate resolves the site address from preferences, builds a
 * NavigationManager over the fragment container, registers a transaction, request handler and web
 * view wrapper factory for each of the main, detail and popup domains, and then opens the start
 * page. The manager is kept in a static field so push dialogs here and in SplashActivity can route
 * links through its HybridAppManager. Push extras in the start intent or in later intents become
 * an alert whose OK button hands the link to that manager. The back key tries web history, then
 * closing the top screen, and finally needs a second press within two seconds to exit.
 */
package solriro.seedpaper.com.app.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import solriro.seedpaper.com.app.Enums;
import solriro.seedpaper.com.app.HybridAppManager;
import solriro.seedpaper.com.app.NavigationManager;
import solriro.seedpaper.com.app.R;
import solriro.seedpaper.com.app.debug.DebugSettingsActivity;
import solriro.seedpaper.com.app.transactions.TransactionInfo;
import solriro.seedpaper.com.app.transactions.animations.HorizontalSlidingAnimationFactory;
import solriro.seedpaper.com.app.transactions.animations.VerticalSlidingAnimationFactory;
import solriro.seedpaper.com.app.utils.DefaultAlertDialogHelper;
import solriro.seedpaper.com.app.utils.PreferenceUtil;
import solriro.seedpaper.com.app.views.webview.PopupWebViewFactory;
import solriro.seedpaper.com.app.views.webview.UrlInfo;
import solriro.seedpaper.com.app.views.webview.WebViewFragment;
import solriro.seedpaper.com.app.views.webview.WebViewFragmentFactory;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerDetail;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerMain;
import solriro.seedpaper.com.app.views.webview.requesthandlers.RequestHandlerPopup;
import solriro.seedpaper.com.app.views.webview.wrappers.DefaultWebViewWrapperFactory;

public class MainActivity extends AppCompatActivity {

    /**
     * Bound to the main looper so the delayed reset of the exit flag runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True for two seconds after a back press at the root screen; a second press in that window
     * finishes the activity.
     */
    private boolean isPressDoubleBackToExit;
    private String initialUrl = "https://";
    /**
     * Static and replaced on every onCreate, so other classes reach whichever manager was built
     * last.
     */
    static private NavigationManager navigationManager;
    private static String domainAddress;

    public final static boolean isDebugMode = false;

    public static NavigationManager getNavigationManager() {
        return navigationManager;
    }

    public static String getDomainAddress() {
        return domainAddress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // the screens are built anew below: a restored one would lack its navigation manager
        setContentView(R.layout.activity_main);

        // Must run before openInitialPage, which loads the initialUrl built here.
        initializeDomainAddress();

        navigationManager = new NavigationManager(getSupportFragmentManager(), R.id.container);

        // Each domain gets its transaction first and its handler and wrapper factory next, all
        // before openInitialPage is called.
        prepareTransactionInfos(navigationManager);

        initializeHybridAppManager();

        navigationManager.setAnimationEnabled(isAnimationEnabled());
        navigationManager.openInitialPage(initialUrl);

        if (savedInstanceState == null) { // a recreated screen has shown its start intent's push already
            checkForPushNotification(getIntent());
        }

        if (isDebugMode == true) {
            this.initializeDebugMode();
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Requires the container to hold a WebViewFragment, since the result is cast
                // without a check; after each stack change the visible page gets the chance to
                // load a URL it was holding, and the soft keyboard is closed.
                WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.container);
                fragment.loadPendingUrlIfPossible();

                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    View view = getCurrentFocus();
                    // With nothing focused, a fresh unattached View supplies the window token
                    // argument so the hide call still runs.
                    if (view == null) {  //make dummy view
                        view = new View(MainActivity.this);
                    }
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } catch (Exception ex) {
                    Log.e("Storefront", ex.getMessage());
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkForPushNotification(intent);
    }

    /**
     * Shows an alert only when the extras hold a non-null notification string; the optional link
     * is read once and captured by the OK listener.
     */
    private void checkForPushNotification(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if ((bundle != null) && bundle.containsKey("notification")) {
                String message = bundle.getString("notification");
                if (message != null) {
                    AlertDialog.Builder builder = DefaultAlertDialogHelper.createAlertDialogBuilderWith(this, getString(R.string.app_name), message);

                    final String link = bundle.getString("link");
                    builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // OK with a non-empty link passes it as a UrlInfo to the static
                            // manager's HybridAppManager; without a link OK only closes the
                            // dialog.
                            if ((link != null) && (!link.isEmpty())) {
                                MainActivity.getNavigationManager().getHybridAppManager().findHandler(new UrlInfo(link));
                            }
                            dialogInterface.dismiss();
                        }
                    });

                    // Cancel is offered only when there is a link to decline; a plain message gets
                    // OK alone.
                    if ((link != null) && (!link.isEmpty())) {
                        builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                    }

                    builder.create().show();
                }
            }
        }
    }

    private void initializeDomainAddress() {
        this.domainAddress = PreferenceUtil.instance(this).getUrl();
        if(this.domainAddress == null)
            this.domainAddress = "www.storefront.example";

        this.initialUrl = "https://" + this.domainAddress;
    }

    private void initializeDebugMode() {
        // Reveals the button that opens DebugSettingsActivity; reached only when the isDebugMode
        // constant is true.
        Button debugButton = findViewById(R.id.debugButton);
        debugButton.setVisibility(View.VISIBLE);
        debugButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.this.goToDebugSettingsActivity();
            }
        });
    }

    private void initializeHybridAppManager() {
        HybridAppManager hybridManager = navigationManager.getHybridAppManager();

        prepareRequestHandlers(hybridManager);
        prepareWebViewWrapperFactories(hybridManager);
    }

    private boolean isAnimationEnabled() {
        // Animations stay on only if the animator, transition and window animation scales are all
        // above zero, so a window scale of 0 with the others at 1 gives false; a missing setting
        // leaves the default true.
        boolean result = true;

        try {
            boolean animatorScale = Settings.System.getFloat(this.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE) > 0 ? true
                    : false;
            boolean transitionScale = Settings.System.getFloat(this.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE) > 0 ? true
                    : false;
            boolean windowAnimationScale = Settings.System.getFloat(this.getContentResolver(), Settings.Global.WINDOW_ANIMATION_SCALE) > 0 ? true
                    : false;

            result = animatorScale && transitionScale && windowAnimationScale;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    private void prepareWebViewWrapperFactories(HybridAppManager hybridManager) {
        // Every domain gets the same default wrapper factory; the request handlers and
        // transactions are what differ per domain.
        hybridManager.put(Enums.DomainIds.main, new DefaultWebViewWrapperFactory());
        hybridManager.put(Enums.DomainIds.detail, new DefaultWebViewWrapperFactory());
        hybridManager.put(Enums.DomainIds.popup, new DefaultWebViewWrapperFactory());
    }

    private void prepareRequestHandlers(HybridAppManager hybridManager) {
        hybridManager.put(Enums.DomainIds.detail, new RequestHandlerDetail());
        hybridManager.put(Enums.DomainIds.popup, new RequestHandlerPopup());
        hybridManager.put(Enums.DomainIds.main, new RequestHandlerMain());
    }

    /**
     * Main pages open with no animation, detail pages slide horizontally, and popups use their own
     * fragment factory and slide vertically.
     */
    private void prepareTransactionInfos(NavigationManager navigationManager) {
        navigationManager.put(Enums.DomainIds.main, new TransactionInfo(Enums.DomainIds.main, new WebViewFragmentFactory()));
        navigationManager.put(Enums.DomainIds.detail, new TransactionInfo(Enums.DomainIds.detail, new WebViewFragmentFactory()).with(new HorizontalSlidingAnimationFactory()));
        navigationManager.put(Enums.DomainIds.popup, new TransactionInfo(Enums.DomainIds.popup, new PopupWebViewFactory()).with(new VerticalSlidingAnimationFactory()));
    }

    private void goToDebugSettingsActivity() {
        Intent intent = new Intent(this, DebugSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value;

        // Returning true consumes the back key; otherwise the default handling runs, which
        // includes the exit path where the flag was already set.
        if (keyCode == KeyEvent.KEYCODE_BACK && shouldIgnoreBackPressed()) {
            value = true;
        } else {
            value = super.onKeyDown(keyCode, event);
        }

        return value;
    }

    /**
     * Tries three steps in order: go back in the current page's web history, else close the top
     * screen if the manager allows it, else the double-press exit. A first press at the root shows
     * the exit toast and sets the flag; a second press within 2000 ms calls finish and returns
     * false, letting the default key handling run as well.
     */
    private boolean shouldIgnoreBackPressed() {
        boolean result = false;
        WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        
        if (fragment.goBackIfPossible()) {
            result = true;
        } else {
            if (navigationManager.canCloseCurrentView()) {
                navigationManager.closeLastFragment();
                result = true;
            } else {
                if (isPressDoubleBackToExit) {
                    finish();
                    result = false;
                } else {
                    isPressDoubleBackToExit = true;
                    Toast.makeText(this, R.string.common_msg_exit, Toast.LENGTH_SHORT).show();
                    // Clears the flag after 2000 ms, so a later press starts over with the toast.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isPressDoubleBackToExit = false;
                        }
                    }, 2000);

                    result = true;
                }
            }
        }

        return result;
    }
}
