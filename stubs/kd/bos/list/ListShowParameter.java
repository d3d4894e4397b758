// Stand-in for the host platform's show parameter of a list (kd.bos.list): the bill form listed
// and its filter. The stand-in shows none of multi-select, lookup and has-right: their setters
// store nothing.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setMultiSelect(boolean multiSelect) {
    }

    public void setLookUp(boolean lookUp) {
    }

    public void setHasRight(boolean hasRight) {
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
