package solriro.seedpaper.com.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import solriro.seedpaper.com.app.fcm.IPushNotificationHandler;
import solriro.seedpaper.com.app.fcm.PushNotificationHandler;
import solriro.seedpaper.com.app.utils.PreferenceUtil;

public class MyApplication extends Application {

    public static final String TAG = "SolriRo";
    private static ApplicationLifeCycleHandler applicationLifeCycleHandler;

    private static IPushNotificationHandler pushNotificationHandler;
    public static boolean needToSetCookies = false;

    public static ApplicationLifeCycleHandler getAppLifeCycleHandler() {
        return applicationLifeCycleHandler;
    }

    public static IPushNotificationHandler getPushNotificationHandler() {
        return pushNotificationHandler;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        applicationLifeCycleHandler = new ApplicationLifeCycleHandler(this);
        pushNotificationHandler = new PushNotificationHandler(this);

        needToSetCookies = PreferenceUtil.instance(this).getNeedToSetCookie();

    }


}
