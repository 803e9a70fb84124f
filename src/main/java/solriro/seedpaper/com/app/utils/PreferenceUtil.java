/*
 * Keeps the app's stored settings behind one shared instance: the push registration id, the user's
 * push consent, the site URL, and flags for cookie setup, device token updates and a reserved
 * callback. Each pair of methods writes or reads one fixed key through the put and get methods
 * inherited from BasePreferenceUtil, and boolean reads pass false as the second argument.
 */
package solriro.seedpaper.com.app.utils;

import android.content.Context;

public class PreferenceUtil extends BasePreferenceUtil {
    private static PreferenceUtil _instance = null;
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_HAS_AGREED_FOR_PUSH_REGISTRATION = "has_agreed_for_push_registration";
    private static final String PROPERTY_URL = "url";
    private static final String PROPERTY_NEED_TO_SET_COOKIE = "needToSetCookie";
    private static final String PROPERTY_NEED_TO_UPDATE_DEVICE_TOKEN = "needToUpdateDeviceToken";
    private static final String PROPERTY_RESERVED_CALLBACK = "reservedCallback";

    /**
     * Builds the instance lazily under the class lock so concurrent first calls share one object;
     * only the first call's context reaches the base class, and later contexts go unused.
     */
    public static synchronized PreferenceUtil instance(Context context) {
        if (_instance == null) {
            _instance = new PreferenceUtil(context);
        }

        return _instance;
    }

    protected PreferenceUtil(Context context) {
        super(context);
    }

    public void putRegId(String regId) {
        this.put(PROPERTY_REG_ID, regId);
    }

    public String regId() {
        return this.get(PROPERTY_REG_ID);
    }

    public void putHasAgreedForPushRegistration(boolean hasAgreedForPushRegistration) {
        this.put(PROPERTY_HAS_AGREED_FOR_PUSH_REGISTRATION, hasAgreedForPushRegistration);
    }

    /**
     * Asks hasValue about the key rather than reading its boolean, while
     * getAgreedForPushRegistration returns the stored answer; the splash uses this one to decide
     * whether the consent dialog must be shown.
     */
    public boolean hasAgreedForPushRegistration() {
        return hasValue(PROPERTY_HAS_AGREED_FOR_PUSH_REGISTRATION);
    }

    public boolean getAgreedForPushRegistration() {
        return this.get(PROPERTY_HAS_AGREED_FOR_PUSH_REGISTRATION, false);
    }

    public void putUrl(String url) {
        this.put(PROPERTY_URL, url);
    }

    public String getUrl() {
        return this.get(PROPERTY_URL);
    }

    public void putNeedToSetCookie(boolean isNeeded) {
        this.put(PROPERTY_NEED_TO_SET_COOKIE, isNeeded);
    }

    public void putNeedToUpdateDeviceToken(boolean isNeeded) {
        this.put(PROPERTY_NEED_TO_UPDATE_DEVICE_TOKEN, isNeeded);
    }

    public boolean getNeedToUpdateDeviceToken() {
        return this.get(PROPERTY_NEED_TO_UPDATE_DEVICE_TOKEN, false);
    }

    public boolean getNeedToSetCookie() {
        return this.get(PROPERTY_NEED_TO_SET_COOKIE, false);
    }

    public void putReservedCallback(String reservedCallback) {
        this.put(PROPERTY_RESERVED_CALLBACK, reservedCallback);
    }

    public String getReservedCallback() {
        return get(PROPERTY_RESERVED_CALLBACK);
    }
}
