// Stand-in for the HR platform library's immutable map builder (kd.hr.hbp.common.util.guava).
package kd.hr.hbp.common.util.guava;

import com.google.common.collect.ImmutableMap;

public final class ImmutableMapUtil {

    private ImmutableMapUtil() {
    }

    public static <K, V> ImmutableMap.Builder<K, V> builder() {
        return ImmutableMap.builder();
    }
}
