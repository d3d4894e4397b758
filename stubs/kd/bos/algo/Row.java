// Stand-in for the host platform's data set row (kd.bos.algo): the values of one row by column name.
package kd.bos.algo;

public class Row {

    private final DataSet set;
    private final Object[] values;

    Row(DataSet set, Object[] values) {
        this.set = set;
        this.values = values;
    }

    public Object get(String column) {
        return set.names(values, null, null).apply(column);
    }

    /** The value as a long; 0 for an empty value, such as an unset reference. */
    public Long getLong(String column) {
        Object value = get(column);
        return value == null || "".equals(value) ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            text.append(i == 0 ? "" : ", ").append(set.columns.get(i)).append('=').append(host.Json.show(values[i]));
        }
        return text.toString();
    }
}
