// Stand-in for the host platform's data set join (kd.bos.algo): inner or left join on one or more
// column pairs, with a select list of each side; a name missing on one side is read on the other.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import host.Expr;
import kd.bos.orm.query.QFilter;

public class JoinDataSet {

    private final DataSet left;
    private final DataSet right;
    private final boolean inner;
    private final List<String[]> on = new ArrayList<>();
    private String[] leftItems = new String[0];
    private String[] rightItems = new String[0];

    JoinDataSet(DataSet left, DataSet right, boolean inner) {
        this.left = left;
        this.right = right;
        this.inner = inner;
    }

    public JoinDataSet on(String leftColumn, String rightColumn) {
        on.add(new String[] {leftColumn, rightColumn});
        return this;
    }

    public JoinDataSet select(String[] leftItems, String[] rightItems) {
        this.leftItems = leftItems;
        this.rightItems = rightItems;
        return this;
    }

    /**
     * One row per matching pair; a left row without a match is kept once, its right items null, in
     * a left join and dropped in an inner join.
     */
    public DataSet finish() {
        List<String> names = new ArrayList<>();
        for (String item : leftItems) {
            names.add(Expr.item(item)[1]);
        }
        for (String item : rightItems) {
            names.add(Expr.item(item)[1]);
        }
        List<Object[]> rightRows = right.take();
        List<Object[]> result = new ArrayList<>();
        for (Object[] l : left.take()) {
            boolean matched = false;
            for (Object[] r : rightRows) {
                if (matches(l, r)) {
                    result.add(row(l, r));
                    matched = true;
                }
            }
            if (!matched && !inner) {
                result.add(row(l, null));
            }
        }
        return new DataSet(names, result);
    }

    private boolean matches(Object[] l, Object[] r) {
        for (String[] pair : on) {
            Object a = left.names(l, null, null).apply(pair[0]);
            Object b = right.names(r, null, null).apply(pair[1]);
            if (a == null || b == null || QFilter.compare(a, b) != 0) {
                return false;
            }
        }
        return true;
    }

    private Object[] row(Object[] l, Object[] r) {
        Object[] row = new Object[leftItems.length + rightItems.length];
        for (int i = 0; i < leftItems.length; i++) {
            row[i] = Expr.eval(Expr.item(leftItems[i])[0], left.names(l, right, r));
        }
        for (int i = 0; i < rightItems.length; i++) {
            row[leftItems.length + i] = r == null ? null : Expr.eval(Expr.item(rightItems[i])[0], right.names(r, left, l));
        }
        return row;
    }
}
