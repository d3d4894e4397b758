// Stand-in for the HR platform library's event before exported list rows are written (kd.hr.expt.common.plugin).
package kd.hr.expt.common.plugin;

import java.util.EventObject;
import java.util.List;

import kd.bos.entity.datamodel.KeyValue;

public class BeforeWriteDataEventArgs extends EventObject {

    private static final long serialVersionUID = 1L;

    private final transient List<KeyValue> fieldCaptions;
    private final transient List<List<Object>> listDataRows;

    public BeforeWriteDataEventArgs(Object source, List<KeyValue> fieldCaptions, List<List<Object>> listDataRows) {
        super(source);
        this.fieldCaptions = fieldCaptions;
        this.listDataRows = listDataRows;
    }

    /** The exported columns, in the order of the cells of each row. */
    public List<KeyValue> getFieldCaptions() {
        return fieldCaptions;
    }

    public List<List<Object>> getListDataRows() {
        return listDataRows;
    }
}
