// Part of the host stand-in: the small expression language of the data set engine's select items,
// added fields and filters: names, 'texts', numbers, comparisons, IS [NOT] NULL and CASE WHEN.
package host;

import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.orm.query.QFilter;

public final class Expr {

    private static final Pattern ALIAS = Pattern.compile("(?is)(.*\\S)\\s+as\\s+(\\w+)");
    private static final Pattern CASE = Pattern.compile("(?is)case\\s+when\\s+(.+?)\\s+then\\s+(.+?)\\s+else\\s+(.+?)\\s+end");
    private static final Pattern IS_NULL = Pattern.compile("(?is)(.+?)\\s+is\\s+(not\\s+)?null");
    private static final Pattern COMPARE = Pattern.compile("(?s)(.+?)\\s*(==|!=|<>|>=|<=|=|<|>)\\s*(.+)");

    private Expr() {
    }

    /** [expression, column name] of an item "expression [AS] alias" or of a bare column. */
    public static String[] item(String text) {
        Matcher m = ALIAS.matcher(text.trim());
        return m.matches() ? new String[] {m.group(1), m.group(2)} : new String[] {text.trim(), text.trim()};
    }

    /** The value of an expression; names are looked up by the function. */
    public static Object eval(String expression, Function<String, Object> names) {
        String e = expression.trim();
        Matcher m = CASE.matcher(e);
        if (m.matches()) {
            return test(m.group(1), names) ? eval(m.group(2), names) : eval(m.group(3), names);
        }
        if (e.length() > 1 && e.startsWith("'") && e.endsWith("'")) {
            return e.substring(1, e.length() - 1);
        }
        if (e.matches("-?\\d+")) {
            return Long.valueOf(e);
        }
        return "null".equalsIgnoreCase(e) ? null : names.apply(e);
    }

    /** Whether a condition holds; a comparison with null never does. */
    public static boolean test(String condition, Function<String, Object> names) {
        Matcher m = IS_NULL.matcher(condition.trim());
        if (m.matches()) {
            return (eval(m.group(1), names) == null) == (m.group(2) == null);
        }
        m = COMPARE.matcher(condition.trim());
        if (!m.matches()) {
            throw new IllegalArgumentException("not a condition: " + condition);
        }
        Object a = eval(m.group(1), names);
        Object b = eval(m.group(3), names);
        if (a == null || b == null) {
            return false;
        }
        int c = QFilter.compare(a, b);
        switch (m.group(2)) {
            case "=":
            case "==":
                return c == 0;
            case "!=":
            case "<>":
                return c != 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            default:
                return c <= 0;
        }
    }
}
