// Stand-in for the host platform's object helpers (kd.bos.dataentity.utils), handed on to commons-lang3.
package kd.bos.dataentity.utils;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** True for null, an empty string, an empty collection, map or array. */
    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }
}
