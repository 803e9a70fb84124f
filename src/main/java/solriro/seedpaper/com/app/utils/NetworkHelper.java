/*
 * Reports whether the device has an active network that is connected or connecting, asking the
 * system connectivity service.
 */
package solriro.seedpaper.com.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
    public static boolean isNetworkAvailable(final Context applicationContext) {
        // Starts true, so a null context or a null connectivity service counts as connected; only
        // a missing or idle active network gives false.
        boolean hasConnected = true;
        if (applicationContext != null) {
            ConnectivityManager connMgr = ((ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE));

            if (connMgr != null) {
                NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
                hasConnected = (activeInfo != null && activeInfo.isConnectedOrConnecting());
            }
        }

        return hasConnected;
    }
}
