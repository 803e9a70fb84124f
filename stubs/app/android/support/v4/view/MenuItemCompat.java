// Stand-in for the Android support library's MenuItemCompat: hands on to the framework MenuItem.
package android.support.v4.view;

import android.view.ActionProvider;
import android.view.MenuItem;

public class MenuItemCompat {

    public static ActionProvider getActionProvider(MenuItem item) {
        // Returns the framework ActionProvider, whereas the support method returns the support
        // library's own ActionProvider type.
        return item.getActionProvider();
    }
}
