// Stand-in for the base-service library's event before the pre-check's permission check
// (kd.sihc.soebs.business.form.events): the plugin names the permission item, entity and rows.
package kd.sihc.soebs.business.form.events;

import kd.bos.form.operate.FormOperate;

public class BeforeCheckAuthorEventArgs {

    private final FormOperate option;
    private String operationKey;
    private String entityNumber;
    private Object[] ids = new Object[0];

    public BeforeCheckAuthorEventArgs(FormOperate option) {
        this.option = option;
        this.operationKey = option.getOperateKey();
        this.entityNumber = option.getView().getEntityId();
    }

    /** The operation being pre-checked. */
    public FormOperate getOption() {
        return option;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public void setOperationKey(String operationKey) {
        this.operationKey = operationKey;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Object[] getIds() {
        return ids;
    }

    public void setIds(Object[] ids) {
        this.ids = ids;
    }
}
