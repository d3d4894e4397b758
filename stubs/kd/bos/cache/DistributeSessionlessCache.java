// Stand-in for the host platform's distributed cache without session (kd.bos.cache): values kept in
// the run's app cache, each until its lifetime in seconds has passed.
package kd.bos.cache;

import java.util.Map;

import host.Session;
import host.Transcript;

public class DistributeSessionlessCache {

    private static Map<String, Object> values() {
        return Session.appCache("distributesessionless");
    }

    public Object get(String key) {
        Object[] entry = (Object[]) values().get(key);
        if (entry == null || System.currentTimeMillis() > (Long) entry[1]) {
            values().remove(key);
            return null;
        }
        return entry[0];
    }

    public void put(String key, String value, int timeoutSeconds) {
        values().put(key, new Object[] {value, System.currentTimeMillis() + timeoutSeconds * 1000L});
        Transcript.add(null, "distributed cache " + key + " = " + value + " for " + timeoutSeconds + "s");
    }
}
