/*
 * Gives an AlertDialog builder preset with title and message, leaving buttons and showing to the
 * caller.
 */
package solriro.seedpaper.com.app.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DefaultAlertDialogHelper {
    public static AlertDialog.Builder createAlertDialogBuilderWith(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }
}
