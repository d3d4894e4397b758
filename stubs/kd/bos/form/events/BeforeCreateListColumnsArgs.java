// Stand-in for the host platform's event before list columns are built (kd.bos.form.events).
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.list.IListColumn;

public class BeforeCreateListColumnsArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient List<IListColumn> listColumns;

    public BeforeCreateListColumnsArgs(Object source, List<IListColumn> listColumns) {
        super(source);
        this.listColumns = listColumns;
    }

    /** The column of that field key, or null. */
    public IListColumn getListColumn(String fieldKey) {
        return listColumns.stream().filter(c -> c.getListFieldKey().equals(fieldKey)).findFirst().orElse(null);
    }
}
