/*
 * Checks DebugSettingsActivity: its address field shows the stored address, and applying a new one
 * stores it, closes the settings screen and makes MainActivity open that address.
 */
package solriro.seedpaper.com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import solriro.seedpaper.com.app.debug.DebugSettingsActivity;

public class DebugSettingsTest extends AppTestBase {

    @Test
    public void appliedAddressIsStoredAndOpenedByMain() {
        prefs().putUrl("stage.storefront.example");
        DebugSettingsActivity settings = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
        EditText address = (EditText) settings.findViewById(R.id.urlEditText);
        assertEquals("stage.storefront.example", address.getText().toString());

        address.setText("127.0.0.1:8080");
        settings.findViewById(R.id.applyButton).performClick();
        assertTrue(settings.isFinishing());
        assertEquals("127.0.0.1:8080", prefs().getUrl());
        assertEquals("https://127.0.0.1:8080", loaded(startMain()));
    }
}
