// Stand-in for the HR platform library's object helpers (kd.hr.hbp.common.util), handed on to commons-lang3.
package kd.hr.hbp.common.util;

public final class HRObjectUtils {

    private HRObjectUtils() {
    }

    /** True for null, an empty string, an empty collection, map or array. */
    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }
}
