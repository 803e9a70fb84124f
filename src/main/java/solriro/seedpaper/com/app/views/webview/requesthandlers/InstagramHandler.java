/*
 * Detects Instagram web links and opens them in the Instagram app instead of the WebView.
 * canHandle accepts instagram.com over http or https, with or without www, except URLs containing
 * /oauth, which keep loading in the WebView. runInstagram rebuilds the link as a post URL (/p/) or
 * a profile URL (/_u/), launches the app's URL handler activity with it, and returns false if that
 * fails.
 */
package solriro.seedpaper.com.app.views.webview.requesthandlers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class InstagramHandler  {

    private final String domain = "instagram.com";
    private final String normalDomain = "http://www." + domain;
    private final String secureDomain = "https://www." + domain;
    private final String normalDomainWithoutWww = "http://" + domain;
    private final String secureDomainWithoutWww = "https://" + domain;

    public boolean canHandle(String url) {
        return isInstagramDomain(url) && !url.contains("/oauth");
    }

    private boolean isInstagramDomain(String url) {
        return  url.startsWith(normalDomain) ||
                url.startsWith(secureDomain) ||
                url.startsWith(normalDomainWithoutWww) ||
                url.startsWith(secureDomainWithoutWww);
    }

    private String getUserNameFrom(String url) {
        String result = getSubstringAfterDomain(url);
        int index = result.indexOf("/");
        if (index != -1) {
            result = result.substring(0, index);
        }
        return result;
    }

    private String getSubstringAfterDomain(String url) {
        int index = url.indexOf(domain);
        return url.substring(Math.min(index + domain.length() + 1, url.length()));
    }

    private String getPictureIdFrom(String url) {
        String result = getSubstringAfterDomain(url);
        String subToRemove = "p/";
        int index = result.indexOf(subToRemove);
        if (index != -1) {
            result = result.substring(subToRemove.length());
        }
        return result;
    }

    public boolean runInstagram(Context context, String url) {
        boolean isInstagramInstalled = true;
        try{
            // getLaunchIntentForPackage returns null when the app is not installed, so
            // setComponent then throws and the catch reports false; a failing startActivity ends
            // the same way.
            Intent instagramIntent = context.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
            ComponentName componentName = new ComponentName("com.instagram.android", "com.instagram.android.activity.UrlHandlerActivity");
            instagramIntent.setComponent( componentName );
            if (url.contains("/p/")){
                String pictureId = getPictureIdFrom(url);
                instagramIntent.setData( Uri.parse( "http://instagram.com/p/" + pictureId ) );
            } else {
                String userName = getUserNameFrom(url);
                instagramIntent.setData( Uri.parse("http://instagram.com/_u/" + userName));
            }
            context.startActivity(instagramIntent);
        } catch (Exception e) {
            Log.i("SolriRo", "instagram is not installed.");
            isInstagramInstalled = false;
        }
        return isInstagramInstalled;
    }

}
