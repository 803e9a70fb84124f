/*
 * Runs the splash flow as a template whose steps subclasses fill in. onCreate reads push extras
 * first, then either shows the splash layout with the consent dialog or goes straight to
 * continueInitialization, or, when the app is already running, processes the push and finishes.
 * continueInitialization sends the push registration update when Play services pass their check,
 * then reaches SplashDelayTask directly or through the runtime permission request. That task waits
 * SPLASH_TIME milliseconds off the main thread, then calls onSplashFinished and finishes the
 * activity.
 */
package solriro.seedpaper.com.app.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import solriro.seedpaper.com.app.R;
import solriro.seedpaper.com.app.fcm.UpdatePushInfoBackgroundTask;
import solriro.seedpaper.com.app.utils.GooglePlayServicesUtilWrapper;
import solriro.seedpaper.com.app.utils.PreferenceUtil;

public abstract class SplashActivityBase extends Activity {
    /**
     * Splash delay in milliseconds, slept by SplashDelayTask.
     */
    protected int SPLASH_TIME = 1000;
    /**
     * Request code that onRequestPermissionsResult matches before starting the delay.
     */
    private final int PERMISSIONS_REQUESTED = 300;

    abstract protected boolean isAppJustLaunched();
    abstract protected void checkForPushNotification();
    abstract protected void processPushNotification();
    abstract protected void showAllowPushRegistrationDialog();
    abstract protected void onSplashFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkForPushNotification();

        if (isAppJustLaunched()) {
            setContentView(R.layout.activity_splashscreen);

            // With no stored consent, the subclass dialog must call continueInitialization itself
            // once answered.
            if (PreferenceUtil.instance(getApplicationContext()).hasAgreedForPushRegistration() == false) {
                showAllowPushRegistrationDialog();
            } else {
                continueInitialization();
            }
        } else {
            processPushNotification();
            finish();
        }
    }

    protected void continueInitialization() {
        if (GooglePlayServicesUtilWrapper.checkPlayServices(this)) {
            PreferenceUtil preference = PreferenceUtil.instance(this);

            // Sends the token only after consent has been stored and the update flag is set,
            // passing the stored answer so a refusal is reported too.
            if (preference.hasAgreedForPushRegistration() && preference.getNeedToUpdateDeviceToken()) {
                String token = FirebaseInstanceId.getInstance().getToken();

                UpdatePushInfoBackgroundTask task = new UpdatePushInfoBackgroundTask(this, token, preference.getAgreedForPushRegistration());
                task.execute();
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            new SplashDelayTask().execute();
        }
    }

    private List<String> getPermissionsToRequest() {
        // Returned empty, so checkPermission starts the delay without asking; names added here
        // would be requested under PERMISSIONS_REQUESTED.
        List<String> permissionsToRequest = new ArrayList<String>();

        return permissionsToRequest;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        List<String> permissionsToRequest = getPermissionsToRequest();

        if (permissionsToRequest.size() > 0) {
            String permissions[] = new String[permissionsToRequest.size()];
            permissionsToRequest.toArray(permissions);

            ActivityCompat.requestPermissions(this, permissions, PERMISSIONS_REQUESTED);
        } else {
            new SplashDelayTask().execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUESTED: {
                // The delay starts regardless of what was granted.
                new SplashDelayTask().execute();
                break;
            }
        }
    }

    private class SplashDelayTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // An interrupted sleep is logged and the splash still ends.
                Thread.sleep(SPLASH_TIME);
            } catch (InterruptedException ex ) {
                Log.e("SplashActivity", ex.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the subclass can start activities here;
            // finish follows so the splash leaves the back stack.
            SplashActivityBase.this.onSplashFinished();
            SplashActivityBase.this.finish();
        }
    }
}
