// Stand-in for the host platform's print entry field (kd.bos.print.core.data.field): its rows.
package kd.bos.print.core.data.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.print.core.data.DataRowSet;

public class CollectionField extends Field {

    public CollectionField() {
        value = new ArrayList<DataRowSet>();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<DataRowSet> getValue() {
        return (List<DataRowSet>) value;
    }

    public int size() {
        return getValue().size();
    }
}
