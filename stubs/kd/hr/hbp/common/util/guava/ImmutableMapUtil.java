// Stand-in for the HR platform library's immutable map builder (kd.hr.hbp.common.util.guava).
package kd.hr.hbp.common.util.guava;

import java.util.Map;

import com.google.common.collect.ImmutableMap;

public final class ImmutableMapUtil {

    private ImmutableMapUtil() {
    }

    public static <K, V> Builder<K, V> builder() {
        return new Builder<>();
    }

    /** Keeps the insertion order; build() gives the map the caller's types ask for, as an untyped builder allows. */
    public static final class Builder<K, V> {

        private final ImmutableMap.Builder<Object, Object> entries = ImmutableMap.builder();

        public Builder<K, V> put(K key, V value) {
            entries.put(key, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <A, B> Map<A, B> build() {
            return (Map<A, B>) entries.build();
        }
    }
}
