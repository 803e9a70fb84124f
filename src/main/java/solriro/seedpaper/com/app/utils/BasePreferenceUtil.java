/*
 * Stores string and boolean settings by key in one private SharedPreferences file named after the
 * app's package, for subclasses.
 */
package solriro.seedpaper.com.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePreferenceUtil {
    private final SharedPreferences preferences;

    protected BasePreferenceUtil(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * apply() changes memory at once and writes to disk in the background.
     */
    protected void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    protected void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    protected String get(String key) {
        return preferences.getString(key, null);
    }

    protected boolean get(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Tells an absent key from one stored with the default value.
     */
    protected boolean hasValue(String key) {
        return preferences.contains(key);
    }
}
