// Stand-in for the host platform's data set engine (kd.bos.algo): named columns and rows in memory,
// joined, united, projected, grouped, filtered and sorted for real. Reading a set's rows uses it up,
// as in the engine: nothing more can be made of it, so a set read for its ids is a copy().
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import host.Expr;
import host.Select;

public class DataSet implements Iterable<Row> {

    final List<String> columns;
    private final List<Object[]> rows;
    private boolean used;

    public DataSet(List<String> columns, List<Object[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /** The rows, for a set made from this one. */
    List<Object[]> take() {
        if (used) {
            throw new IllegalStateException("data set already read or closed");
        }
        return rows;
    }

    /** The index of a column, matched without case; -1 when the set has none. */
    int index(String column) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).equalsIgnoreCase(column)) {
                return i;
            }
        }
        return -1;
    }

    /** Looks names up in a row of this set, then in a row of the other set (either row may be absent). */
    Function<String, Object> names(Object[] row, DataSet other, Object[] otherRow) {
        return name -> {
            int i = index(name);
            if (i >= 0) {
                return row == null ? null : row[i];
            }
            int j = other == null ? -1 : other.index(name);
            if (j < 0) {
                throw new IllegalArgumentException("no column " + name + " in " + columns);
            }
            return otherRow == null ? null : otherRow[j];
        };
    }

    @Override
    public Iterator<Row> iterator() {
        List<Object[]> all = take();
        used = true;
        return all.stream().map(row -> new Row(this, row)).iterator();
    }

    public DataSet copy() {
        return new DataSet(columns, new ArrayList<>(take()));
    }

    public JoinDataSet join(DataSet right) {
        return new JoinDataSet(this, right, true);
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(this, right, false);
    }

    /** A new column holding the expression's value in each row. */
    public DataSet addField(String expression, String alias) {
        List<String> names = new ArrayList<>(columns);
        names.add(alias);
        List<Object[]> result = new ArrayList<>();
        for (Object[] row : take()) {
            Object[] longer = java.util.Arrays.copyOf(row, row.length + 1);
            longer[row.length] = Expr.eval(expression, names(row, null, null));
            result.add(longer);
        }
        return new DataSet(names, result);
    }

    /** The rows of both sets, matched by position under this set's column names. */
    public DataSet union(DataSet other) {
        List<Object[]> result = new ArrayList<>(take());
        result.addAll(other.take());
        return new DataSet(columns, result);
    }

    /** The items ("column", "expression AS alias") of each row. */
    public DataSet select(String[] items) {
        List<String[]> parsed = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String item : items) {
            parsed.add(Expr.item(item));
            names.add(parsed.get(parsed.size() - 1)[1]);
        }
        List<Object[]> result = new ArrayList<>();
        for (Object[] row : take()) {
            result.add(parsed.stream().map(p -> Expr.eval(p[0], names(row, null, null))).toArray());
        }
        return new DataSet(names, result);
    }

    /** The rows where the condition holds; names that are no column are the parameters. */
    public DataSet filter(String expression, Map<String, Object> params) {
        List<Object[]> result = new ArrayList<>();
        for (Object[] row : take()) {
            Function<String, Object> names = name -> index(name) < 0 && params != null && params.containsKey(name)
                    ? params.get(name) : names(row, null, null).apply(name);
            if (Expr.test(expression, names)) {
                result.add(row);
            }
        }
        return new DataSet(columns, result);
    }

    /** Sorted by the items "column [asc|desc]"; nulls come first in ascending order. */
    public DataSet orderBy(String[] items) {
        List<Object[]> result = new ArrayList<>(take());
        result.sort(Select.order(String.join(",", items), (row, column) -> names(row, null, null).apply(column)));
        return new DataSet(columns, result);
    }

    public GroupbyDataSet groupBy(String[] groupColumns) {
        return new GroupbyDataSet(this, groupColumns);
    }

    public void close() {
        used = true;
    }
}
