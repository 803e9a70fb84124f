/*
 * Supplies the concrete steps for SplashActivityBase: it reads push extras from the launching
 * intent, treats the app as freshly launched when at most one activity is alive, asks for push
 * consent, and then starts MainActivity with any push extras attached. When the app is already
 * running, the push is instead shown as an alert over the last visible activity, and this screen
 * closes.
 */
package solriro.seedpaper.com.app.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import solriro.seedpaper.com.app.MyApplication;
import solriro.seedpaper.com.app.R;
import solriro.seedpaper.com.app.utils.DefaultAlertDialogHelper;
import solriro.seedpaper.com.app.utils.PreferenceUtil;
import solriro.seedpaper.com.app.views.webview.UrlInfo;

public class SplashActivity extends SplashActivityBase {

    protected String pushMessage;
    protected String pushLink;

    @Override
    protected boolean isAppJustLaunched() {
        // A count of 0 or 1 means a fresh launch; 2 or more sends the base class down the path
        // that shows the push over existing screens and finishes.
        int activityCount = MyApplication.getAppLifeCycleHandler().getActivityCount();
        return (activityCount <= 1);
    }

    @Override
    protected void checkForPushNotification() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if ((bundle != null) && bundle.containsKey("notification")) {
                // Kept in fields because the message is used later, either in
                // processPushNotification or when startMainActivity forwards it.
                pushMessage = bundle.getString("notification");
                pushLink = bundle.getString("link");
            }
        }
    }

    @Override
    protected void processPushNotification() {
        if (pushMessage != null) {
            // The alert is built on the last visible activity rather than this one, since the base
            // class finishes this activity right after the call.
            Activity activity = MyApplication.getAppLifeCycleHandler().lastVisibleActivity();

            if (activity != null) {
                final boolean hasPushLink = ((pushLink != null) && (pushLink.length() > 0) ? true : false);

                AlertDialog.Builder builder = DefaultAlertDialogHelper.createAlertDialogBuilderWith(activity, getString(R.string.app_name), pushMessage);

                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (hasPushLink) {
                            // Relies on the static manager that MainActivity set in its onCreate.
                            MainActivity.getNavigationManager().getHybridAppManager().findHandler(new UrlInfo(pushLink));
                        }
                        dialogInterface.dismiss();
                    }
                });

                if (hasPushLink) {
                    builder.setNegativeButton(R.string.common_cancel, null);
                }

                builder.create().show();
            }
        }
    }

    @Override
    protected void showAllowPushRegistrationDialog() {
        AlertDialog.Builder builder = DefaultAlertDialogHelper.createAlertDialogBuilderWith(this, getString(R.string.app_name), getString(R.string.common_agree_to_push));

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Both buttons share this listener; any answer is stored and the device-token flag
                // raised, so continueInitialization reports the choice, a refusal included.
                boolean agreed = (i == DialogInterface.BUTTON_POSITIVE);
                PreferenceUtil preference = PreferenceUtil.instance(SplashActivity.this.getApplicationContext());
                preference.putHasAgreedForPushRegistration(agreed);
                preference.putNeedToUpdateDeviceToken(true);
                dialogInterface.dismiss();

                continueInitialization();
            }
        };

        // Not cancelable, so the dialog ends only through a button, and every button resumes
        // initialization.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_agree, clickListener);
        builder.setNegativeButton(R.string.common_no, clickListener);

        builder.create().show();
    }

    @Override
    protected void onSplashFinished() {
        startMainActivity();
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);

        // Push extras are forwarded only when a message exists, and the link only when non-empty;
        // MainActivity shows them from its start intent.
        if (pushMessage != null) {
            intent.putExtra("notification", pushMessage);
            if ((pushLink != null) && (!pushLink.isEmpty())) {
                intent.putExtra("link", pushLink);
            }
        }

        startActivity(intent);
        // Zero resources suppress the transition animation into MainActivity.
        overridePendingTransition( 0, 0);
    }
}
