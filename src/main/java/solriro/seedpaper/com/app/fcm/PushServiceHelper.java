package solriro.seedpaper.com.app.fcm;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import solriro.seedpaper.com.app.MyApplication;
import solriro.seedpaper.com.app.utils.PreferenceUtil;

/**
 * Sends the device token and the push consent to the storefront server.
 */
public class PushServiceHelper {
  private final Context context;

  public PushServiceHelper(Context context) {
    this.context = context;
  }

  /**
   * Posts the device token and push enable value to the server's updatePushInfo API.
   *
   * @return True when the server accepted them. False otherwise.
   */
  public boolean update(String deviceToken, boolean isPushEnabled) {
    String domain = PreferenceUtil.instance(context).getUrl();
    if (domain == null) {
      domain = "www.storefront.example";
    }

    HttpURLConnection connection = null;
    try {
      String form = "deviceToken=" + URLEncoder.encode(deviceToken != null ? deviceToken : "", "UTF-8")
          + "&isPushEnabled=" + isPushEnabled + "&os=Android";

      connection = (HttpURLConnection) new URL("http://" + domain + "/app/updatePushInfo.do").openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      OutputStream out = connection.getOutputStream();
      out.write(form.getBytes("UTF-8"));
      out.close();

      return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
    } catch (IOException e) {
      Log.e(MyApplication.TAG, "Failed to update push info: " + e.getMessage());
      return false;
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
