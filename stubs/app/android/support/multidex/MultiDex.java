// Stand-in for the Android support library's MultiDex: nothing to do, the platform loads every dex itself.
package android.support.multidex;

import android.content.Context;

public class MultiDex {

    public static void install(Context context) {
    }
}
