/*
 * Stores the in-storage registration when the box's confirm runs (after the pre-check has removed
 * the rows the user may not register). For each remaining row of "entryentity" the certificate gets
 * its certificate record from the row, effective, and becomes "in stock" at the row's storage place;
 * a new registration with the row's storage date and remark becomes the latest.
 */
package kd.sihc.soefam.opplugin.web.certificate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.sihc.soefam.business.domain.certificate.CertificateInRegDomainService;

/**
 * 证照管理-证照入库登记确认 opplugin
 */
public final class CertificateInRegOpPlugin extends AbstractOperationServicePlugIn {

    private static final CertificateInRegDomainService CERTIFICATEINREGDOMAINSERVICE = CertificateInRegDomainService.init();

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        for (DynamicObject dataEntity : args.getDataEntities()) {
            CERTIFICATEINREGDOMAINSERVICE.confirm(dataEntity.getDynamicObjectCollection("entryentity"));
        }
    }
}
