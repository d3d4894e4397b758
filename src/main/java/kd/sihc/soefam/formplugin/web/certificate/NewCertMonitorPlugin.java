/*
 * Fills one entry row per new certificate application bill returned for the certificate id passed
 * in the id custom parameter, copying the type, number, audit date, business type and matter text
 * from each bill.
 */
package kd.sihc.soefam.formplugin.web.certificate;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.sihc.soefam.business.domain.faapply.FaApplyDomainService;

/**
 * 业务会话 -- 申请证件监视器
 */
public final class NewCertMonitorPlugin extends AbstractFormPlugin {

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        Long certId = this.getView().getFormShowParameter().getCustomParam("id");
        List<DynamicObject> newCertApplyBills = new FaApplyDomainService().getNewCertApplyBills(certId);
        for (DynamicObject newCertApplyBill : newCertApplyBills) {
            int newEntryRow = this.getModel().createNewEntryRow("entryentity");
            this.getModel().setValue("applyformtype",newCertApplyBill.getString("applyformtype"),newEntryRow);
            this.getModel().setValue("billno",newCertApplyBill.getString("billno"),newEntryRow);
            this.getModel().setValue("auditdate",newCertApplyBill.getDate("auditdate"),newEntryRow);

            DynamicObjectCollection entryEntity = newCertApplyBill.getDynamicObjectCollection("visaprocessentity");
                // concerttype gets the distinct certificate type ids from only the checked
                // visaprocessentity rows, as an array; several checked rows of one type give one
                // id, and no checked rows give an empty array.
                this.getModel().setValue("concerttype",
                        entryEntity.stream().filter(entity -> entity.getBoolean("ischecked"))
                        .map(entity -> entity.getDynamicObject("certtype").getLong("id")).distinct().toArray(), newEntryRow);
            this.getModel().setValue("businesstype",newCertApplyBill.getString("businesstype"),newEntryRow);
            // certpromattertype is filled from the bill's certpromatterstr field, not from a field
            // of the same name.
            this.getModel().setValue("certpromattertype",newCertApplyBill.getString("certpromatterstr"),newEntryRow);
        }
    }
}
