/*
 * Stores the certificate-record edit when savedonothing runs after the pre-check: the fields edited
 * on the form go into the certificate record whose id the form holds.
 */
package kd.sihc.soefam.opplugin.web.certificate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.sihc.soefam.business.domain.certificate.CertificateDomainService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;

/**
 * 证照信息保存 opplugin
 */
public final class CertificateSerOpPlugin extends AbstractOperationServicePlugIn {

    private static final CertificateDomainService DOMAIN_SERVICE = ServiceFactory.getService(CertificateDomainService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        for (DynamicObject dataEntity : args.getDataEntities()) {
            DOMAIN_SERVICE.saveEditedCertInfo(dataEntity);
        }
    }
}
