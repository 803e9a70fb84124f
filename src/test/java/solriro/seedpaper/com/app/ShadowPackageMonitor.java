package solriro.seedpaper.com.app;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ShareActionProvider registers a PackageMonitor, which Robolectric 4.18.1 can't serve on SDK 35:
 * registering and unregistering do nothing here.
 */
@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {

    /**
     * With register empty, no package change reaches ShareActionProvider during tests. Unregister
     * stays empty to match.
     */
    @Implementation
    protected void register(Context context, UserHandle user, Handler handler) {
    }

    @Implementation
    protected void unregister() {
    }
}
