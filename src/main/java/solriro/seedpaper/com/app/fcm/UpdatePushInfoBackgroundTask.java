/*
 * Sends the device token and push-enabled flag to the server through PushServiceHelper off the
 * main thread. It then records the outcome in preferences and reports it to an optional caller
 * callback.
 */
package solriro.seedpaper.com.app.fcm;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import solriro.seedpaper.com.app.utils.PreferenceUtil;

/**
 * Update push and device token information in background.
 */
public class UpdatePushInfoBackgroundTask extends AsyncTask<Void, Void, Boolean>{
  private final Context context;
  private final boolean isPushEnabled;
  private final String deviceToken;
  private PushServiceHelper service;

  /**
   * Constructs a new UpdatePushInfoBackgroundTask with context, device token and push enable value.
   *
   * @param context Application context.
   * @param deviceToken The device token.
   * @param isPushEnabled The push enable value.
   */
  public UpdatePushInfoBackgroundTask(Context context, String deviceToken, boolean isPushEnabled) {
    service = new PushServiceHelper(context);
    this.context = context;
    this.isPushEnabled = isPushEnabled;
    this.deviceToken = deviceToken;
  }

  /**
   * Held weakly so a pending task does not keep the caller alive; it must be set before the task
   * finishes for the caller to be notified.
   */
  private WeakReference<UpdatePushInfoResultCallback> callbackWeakReference;
  
  public void setCallback(UpdatePushInfoResultCallback callback) {
    callbackWeakReference = new WeakReference<>(callback);
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    return updatePushEnabled(this.deviceToken, this.isPushEnabled);
  }

  @Override
  protected void onPostExecute(Boolean updateResult) {
    super.onPostExecute(updateResult);
    // Runs on the UI thread; the callback hears the result before preferences are changed.
    if (callbackWeakReference != null
          && callbackWeakReference.get() != null) {
      callbackWeakReference.get().onUpdatePushInfoResult(updateResult);
    }

    // On success the sent flag is saved as the agreement value. On failure the token is marked for
    // a later update and the agreement value is left as it was.
    if (updateResult) {
      PreferenceUtil.instance(this.context).putHasAgreedForPushRegistration(this.isPushEnabled);
    } else {
      PreferenceUtil.instance(this.context).putNeedToUpdateDeviceToken(true);
    }
  }

  private Boolean updatePushEnabled(String deviceToken, boolean isPushEnabled) {
    return service.update(deviceToken, isPushEnabled);
  }

  public interface UpdatePushInfoResultCallback {
    void onUpdatePushInfoResult(boolean result);
  }
}
