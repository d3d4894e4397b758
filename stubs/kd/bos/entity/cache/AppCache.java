// Stand-in for the host platform's application cache (kd.bos.entity.cache): one region per id,
// shared by every form of the run.
package kd.bos.entity.cache;

import java.util.Map;

import host.Session;

public final class AppCache {

    private AppCache() {
    }

    public static IAppCache get(String region) {
        Map<String, Object> values = Session.appCache(region);
        return new IAppCache() {
            @Override
            public void put(String key, Object value) {
                // Besides storing the value, this stub writes each put to the run's transcript,
                // which the platform cache does not do.
                values.put(key, value);
                host.Transcript.add(null, "app cache " + region + ": " + key + " = " + host.Json.show(value));
            }

            @Override
            public <T> T get(String key, Class<T> type) {
                Object value = values.get(key);
                if (value != null && type == Long.class && !(value instanceof Long)) {
                    value = Long.valueOf(value.toString());
                }
                return type.cast(value);
            }

            @Override
            public void remove(String key) {
                values.remove(key);
            }
        };
    }
}
