// Stand-in for the host platform's operation of a form or list (kd.bos.form.operate); on a list
// it carries the selected rows.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

public class FormOperate extends AbstractOperate {

    private final ListSelectedRowCollection listSelectedData;

    public FormOperate(String operateKey, IFormView view, OperateOption option, ListSelectedRowCollection listSelectedData) {
        super(operateKey, view, option);
        this.listSelectedData = listSelectedData;
    }

    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
}
