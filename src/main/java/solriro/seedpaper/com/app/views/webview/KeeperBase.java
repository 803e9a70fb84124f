/*
 * Keeps one value of type T per integer domain id, and the first write wins: put ignores ids
 * already present, and get returns null for unknown ids.
 */
package solriro.seedpaper.com.app.views.webview;

import java.util.HashMap;
import java.util.Map;

public class KeeperBase<T> {

    private Map<Integer, T> factories;

    public KeeperBase()
    {
        factories = new HashMap<>();
    }

    public void put(int domainId, T info)
    {
        if(!factories.containsKey(domainId))
        {
            factories.put(domainId, info);
        }
    }

    public T get(int domainId)
    {
        return factories.get(domainId);
    }
}
