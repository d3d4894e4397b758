/*
 * Stores the replacement registration when the box's confirm runs (after the pre-check has removed
 * the rows the user may not replace). For each remaining row of "entryentity" the certificate gets a
 * new effective certificate record from the row's new number, dates, authority, place, remarks and
 * face image, and its earlier record is no longer effective.
 */
package kd.sihc.soefam.opplugin.web.certificate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.sihc.soefam.business.domain.certificate.CertificateRepRegDomainService;

/**
 * 证照管理-证照更换登记确认 opplugin
 */
public final class CertificateReplaceRegOpPlugin extends AbstractOperationServicePlugIn {

    private static final CertificateRepRegDomainService CERTIFICATE_REP_REG_DOMAIN_SERVICE = CertificateRepRegDomainService.init();

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        for (DynamicObject dataEntity : args.getDataEntities()) {
            CERTIFICATE_REP_REG_DOMAIN_SERVICE.confirm(dataEntity.getDynamicObjectCollection("entryentity"));
        }
    }
}
