/*
 * Handles certificate replacement registration. It loads the certificates named by idList and, on
 * confirm, retires each certificate's current info record and gives it a new one built from the
 * row's new number and dates. A single shared instance is reached through init.
 */
package kd.sihc.soefam.business.domain.certificate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;

/**
 * 证照更换登记领域服务
 */
public final class CertificateRepRegDomainService {

    private static final CertificateRepRegDomainService INSTANCE = new CertificateRepRegDomainService();

    private CertificateRepRegDomainService() {
    }

    public static CertificateRepRegDomainService init() {
        return INSTANCE;
    }

    /** 待更换登记的证照（页面参数idList） */
    public DynamicObject[] getCertificateArray(IFormView view) {
        return ServiceFactory.getService(CertificateQueryService.class).queryByIdList(view);
    }

    /**
     * 更换登记确认：逐行为证照新建有效的证件信息（新证件号码等），证照原有的证件信息失效，证照取行上新的存放地点与档案号
     */
    public void confirm(DynamicObjectCollection rows) {
        CertificateDomainService certificateDomainService = ServiceFactory.getService(CertificateDomainService.class);
        for (DynamicObject row : rows) {
            DynamicObject certificate = certificateDomainService.loadCertificate(row.getLong("certificateentity.id"));
            DynamicObject oldCertInfo = certificate.getDynamicObject("certinfo");
            if (oldCertInfo != null) {
                // The old record is set invalid and saved before the new one is created, so each
                // record is stored with its own status.
                certificateDomainService.invalidateCertInfo(oldCertInfo);
            }
            certificate.set("storageplace", row.get("newstorageplace"));
            certificate.set("onfilenum", row.get("newonfilenum"));
            // A new info record is always used, filled from newcertnumber. Unlike stock-in, the
            // stock status is left unchanged.
            certificateDomainService.saveRegCertInfo(certificate, certificateDomainService.newCertInfo(), row, "newcertnumber");
        }
    }
}
