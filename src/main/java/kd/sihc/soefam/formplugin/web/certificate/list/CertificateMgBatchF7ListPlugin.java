/*
 * Decides, before the list columns are built, whether the certinfo.certnumber column is shown,
 * based on the isShowCertNumber custom parameter.
 */
package kd.sihc.soefam.formplugin.web.certificate.list;

import kd.bos.form.ListVisible;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.IListColumn;
import kd.bos.list.plugin.AbstractListPlugin;

public final class CertificateMgBatchF7ListPlugin extends AbstractListPlugin {

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        //根据入参判断是否需要显示证件号码
        Object isShowCertNumber = this.getView().getFormShowParameter().getCustomParam("isShowCertNumber");

        IListColumn listColumn = args.getListColumn("certinfo.certnumber");
        // Only the string "1" turns it on; the flags are OR-ed so the column is visible both in
        // lookup and at init, otherwise only at init.
        if ("1".equals(isShowCertNumber)) {
            listColumn.setVisible(ListVisible.LOOKUP.getVisible()| ListVisible.INIT.getVisible());
        } else {
            listColumn.setVisible(ListVisible.INIT.getVisible());
        }
    }
}
