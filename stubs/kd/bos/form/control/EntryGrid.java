// Stand-in for the host platform's entry grid (kd.bos.form.control): the rows the user selected,
// and its cell click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.CellClickListener;

public class EntryGrid extends Control {

    private int[] selectRows = new int[0];
    private final List<CellClickListener> cellClickListeners = new ArrayList<>();

    public int[] getSelectRows() {
        return selectRows.clone();
    }

    /** The user's selection, set by the scenario; not recorded as something the plugin did. */
    public void setSelectRowsByUser(int[] rows) {
        selectRows = rows.clone();
    }

    public void addCellClickListener(CellClickListener listener) {
        cellClickListeners.add(listener);
    }

    public List<CellClickListener> getCellClickListeners() {
        return cellClickListeners;
    }

    /** The rows the grid shows: the entry rows of the view's model. */
    public EntryData getEntryData() {
        return new EntryData(view.getModel().getEntryEntity(key).toArray(new kd.bos.dataentity.entity.DynamicObject[0]));
    }

    /** The row the user last clicked or focused. */
    public EntryState getEntryState() {
        return new EntryState(view.getModel().getEntryCurrentRowIndex(key));
    }

    public void setColumnProperty(String fieldKey, String property, Object value) {
        record("column " + fieldKey + " " + property + " = " + value);
    }
}
