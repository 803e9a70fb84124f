/*
 * True only when Google Play services report SUCCESS for the activity; a missing, outdated or
 * disabled install gives false.
 */
package solriro.seedpaper.com.app.utils;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GooglePlayServicesUtilWrapper {
    public static boolean checkPlayServices(Activity activity) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }
}
