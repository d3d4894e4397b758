package kd.sihc.soefam.business.domain.certificate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;

/**
 * 证照领域服务
 */
public class CertificateDomainService {

    private static final HRBaseServiceHelper CERTIFICATE_HELPER = new HRBaseServiceHelper(CertificateConstants.ENTITY_CERTIFICATE);

    /** 保存证照 */
    public void saveCertificate(DynamicObject[] certificates) {
        CERTIFICATE_HELPER.save(certificates);
    }
}
