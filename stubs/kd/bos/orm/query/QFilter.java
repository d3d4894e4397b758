// Stand-in for the host platform's query filter (kd.bos.orm.query): a compare (=, !=, in, not in)
// of a property path with a value, with further filters and-ed or or-ed on in place, evaluated
// left to right against the rows of the in-memory database.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import host.Json;
import host.Paths;
import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT);
        this.value = value;
    }

    /** And-s the other filter onto this one, in place; a null filter changes nothing. */
    public QFilter and(QFilter other) {
        if (other != null) {
            nests.add(new Object[] {"and", other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    /** Or-s the other filter onto this one, in place; a null filter changes nothing. */
    public QFilter or(QFilter other) {
        if (other != null) {
            nests.add(new Object[] {"or", other});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value instanceof Collection ? new ArrayList<>((Collection<?>) value) : value);
        for (Object[] nest : nests) {
            copy.nests.add(new Object[] {nest[0], ((QFilter) nest[1]).copy()});
        }
        return copy;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the row passes this filter and the filters joined onto it, left to right. */
    public boolean test(DynamicObject row) {
        boolean result = testOwn(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean testOwn(DynamicObject row) {
        List<Object> actuals = property.matches("\\d+") ? List.of(Long.valueOf(property)) : Paths.values(row, property);
        switch (cp) {
            case "=":
                return actuals.stream().anyMatch(a -> compare(a, value) == 0);
            case "!=":
                return actuals.stream().noneMatch(a -> compare(a, value) == 0);
            case "in":
                return actuals.stream().anyMatch(this::isIn);
            case "not in":
                return actuals.stream().noneMatch(this::isIn);
            default:
                // Only =, !=, in and not in are handled here, and any other operator throws. The
                // platform's filters also take operators such as > and like.
                throw new IllegalArgumentException("compare operator not supported: " + cp);
        }
    }

    private boolean isIn(Object actual) {
        return valueList().stream().anyMatch(v -> compare(actual, v) == 0);
    }

    private List<Object> valueList() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().map(Object.class::cast).toList();
        }
        return value == null ? List.of() : List.of(value);
    }

    /** Compares a stored value with a filter value as the database would, coercing between types. */
    public static int compare(Object actual, Object expected) {
        Object a = normalize(actual);
        Object e = normalize(expected);
        if (a == null || e == null) {
            return a == e ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof BigDecimal && e instanceof BigDecimal) {
            return ((BigDecimal) a).compareTo((BigDecimal) e);
        }
        if (a instanceof Date && e instanceof Date) {
            return ((Date) a).compareTo((Date) e);
        }
        if (a instanceof BigDecimal || e instanceof BigDecimal) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(e.toString()));
            } catch (NumberFormatException ex) {
                return a.toString().compareTo(e.toString());
            }
        }
        return a.toString().compareTo(e.toString());
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return normalize(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && Json.isDate((String) value)) {
            return Json.parseDate((String) value);
        }
        return value;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + (value == null ? "" : " " + value));
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }
}
