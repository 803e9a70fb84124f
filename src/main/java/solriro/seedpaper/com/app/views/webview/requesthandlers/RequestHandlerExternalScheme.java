/*
 * Hands mailto: and tel: links to the system, opening the dialer for tel: without placing a call
 * and a send activity for mailto:. It returns true only when it started an activity.
 */
package solriro.seedpaper.com.app.views.webview.requesthandlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class RequestHandlerExternalScheme  {

    public boolean canHandle(String url, Context context) {
        boolean canHandle = false;
        if (url.startsWith("mailto:") ||
                url.startsWith("tel:")) {
            Intent intent = new Intent(url.startsWith("tel:") ? Intent.ACTION_DIAL : Intent.ACTION_SENDTO, Uri.parse(url));
            context.startActivity(intent);
            canHandle = true;
        }
        return canHandle;
    }

}
