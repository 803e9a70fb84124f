/*
 * Holds at most one pending UrlInfo per domain id. put keeps the first URL queued until pop hands
 * it out and removes it; pop returns null when none waits.
 */
package solriro.seedpaper.com.app.views.webview;

import java.util.HashMap;
import java.util.Map;

public class PendingUrlKeeper {

    private Map<Integer, UrlInfo> urls;

    public PendingUrlKeeper()
    {
        urls = new HashMap<>();
    }

    public void put(int domainId, UrlInfo url)
    {
        if(!urls.containsKey(domainId))
        {
            urls.put(domainId, url);
        }
    }

    public UrlInfo pop(int domainId)
    {
        UrlInfo url = urls.get(domainId);
        urls.remove(domainId);

        return url;
    }
}
