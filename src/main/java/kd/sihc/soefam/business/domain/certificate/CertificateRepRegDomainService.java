package kd.sihc.soefam.business.domain.certificate;

import kd.bos.dataentity.entity.DynamicObject;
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
}
