/*
 * Checks that MainActivity first loads the site address with the loading view showing, and hides
 * both loading views once onPageFinished reports the page. After recreate, as on a screen
 * rotation, it again shows a main screen loaded with the same address.
 */
package solriro.seedpaper.com.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import solriro.seedpaper.com.app.views.MainActivity;

public class MainPageTest extends AppTestBase {

    @Test
    public void mainActivityOpensTheStorefrontAndHidesTheLoadingViewWhenThePageFinishes() {
        MainActivity activity = startMain();
        View page = top(activity).getView();
        assertEquals(SITE, loaded(activity));
        assertEquals(View.VISIBLE, page.findViewById(R.id.loadingView).getVisibility());

        // Called directly, as the WebView would when the page finishes loading.
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), SITE);
        assertEquals(View.GONE, page.findViewById(R.id.loadingView).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.loadingIndicator).getVisibility());
    }

    @Test
    public void turningTheScreenBuildsTheMainPageAnew() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // recreate replaces the activity instance, so top() and loaded() are read from
        // controller.get() afterwards and not from the first instance.
        controller.recreate();
        idle();
        assertEquals(Enums.DomainIds.main, top(controller.get()).getDomainId());
        assertEquals(SITE, loaded(controller.get()));
    }
}
