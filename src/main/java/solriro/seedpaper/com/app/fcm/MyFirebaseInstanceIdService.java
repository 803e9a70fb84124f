/*
 * Reacts to a new Firebase instance-ID token by saving it to preferences, sending it to the server
 * in the background when hasAgreedForPushRegistration is true, and flagging that cookies must be
 * set again.
 */
package solriro.seedpaper.com.app.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import solriro.seedpaper.com.app.MyApplication;
import solriro.seedpaper.com.app.utils.PreferenceUtil;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    private PushServiceHelper service;

    public MyFirebaseInstanceIdService() {
        service = new PushServiceHelper(this);
    }

    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        saveToken();
    }

    private void saveToken() {
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("SolriRo", "Refreshed token: " + token);

        PreferenceUtil pref = PreferenceUtil.instance(getApplicationContext());
        pref.putRegId(token);
        // The value sent to the server is getAgreedForPushRegistration, since the surrounding
        // check has already passed.
        if (pref.hasAgreedForPushRegistration())
        {
            boolean agreedForPush = pref.hasAgreedForPushRegistration() && pref.getAgreedForPushRegistration();
            new UpdatePushInfoBackgroundTask(this, token, agreedForPush).execute();
        }
        // The cookie flag is set both in preferences and in MyApplication's static field, whether
        // or not the server update ran.
        pref.putNeedToSetCookie(true);
        MyApplication.needToSetCookies = true;
    }
}
