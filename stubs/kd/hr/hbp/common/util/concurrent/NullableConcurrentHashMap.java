// Stand-in for the HR platform library's concurrent map that takes nulls (kd.hr.hbp.common.util.concurrent).
package kd.hr.hbp.common.util.concurrent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NullableConcurrentHashMap<K, V> extends java.util.AbstractMap<K, V> {

    private final Map<K, V> values;

    public NullableConcurrentHashMap(int initialCapacity) {
        values = Collections.synchronizedMap(new HashMap<>(initialCapacity));
    }

    @Override
    public V put(K key, V value) {
        return values.put(key, value);
    }

    @Override
    public V get(Object key) {
        return values.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return values.containsKey(key);
    }

    @Override
    public V remove(Object key) {
        return values.remove(key);
    }

    @Override
    public java.util.Set<Entry<K, V>> entrySet() {
        return values.entrySet();
    }
}
