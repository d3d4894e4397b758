// Stand-in for the host platform's argument checks (kd.bos.orm.util).
package kd.bos.orm.util;

public final class Assert {

    private Assert() {
    }

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
