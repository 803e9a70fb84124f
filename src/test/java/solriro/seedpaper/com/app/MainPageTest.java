package solriro.seedpaper.com.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import solriro.seedpaper.com.app.views.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    @Test
    public void mainActivityLoadsTheStorefrontInTheMainWebView() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://www.storefront.example", shadowOf(webView).getLastLoadedUrl());
    }
}
