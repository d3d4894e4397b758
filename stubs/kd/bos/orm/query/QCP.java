// Stand-in for the host platform's compare operators of a query filter (kd.bos.orm.query): those
// the project uses.
package kd.bos.orm.query;

public final class QCP {

    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
    public static final String not_in = "not in";

    private QCP() {
    }
}
