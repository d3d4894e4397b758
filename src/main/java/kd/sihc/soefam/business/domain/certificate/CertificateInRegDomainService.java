package kd.sihc.soefam.business.domain.certificate;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;

/**
 * 证照入库登记领域服务
 */
public final class CertificateInRegDomainService {

    private static final CertificateInRegDomainService INSTANCE = new CertificateInRegDomainService();
    private static final HRBaseServiceHelper CERT_IN_REG_HELPER = new HRBaseServiceHelper("soefam_certinreg");

    private CertificateInRegDomainService() {
    }

    public static CertificateInRegDomainService init() {
        return INSTANCE;
    }

    /** 待入库登记的证照（页面参数idList） */
    public DynamicObject[] getCertificateArray(IFormView view) {
        return ServiceFactory.getService(CertificateQueryService.class).queryByIdList(view);
    }

    /** 各证照最新一条入库登记记录，按证照id */
    public Map<Long, DynamicObject> getEffectiveData(DynamicObject[] certificates) {
        QFilter filter = new QFilter("certificate", "in", Arrays.stream(certificates).map(c -> c.getLong("id")).collect(Collectors.toList()));
        filter.and(new QFilter("latestrecord", "=", "1"));
        return Arrays.stream(CERT_IN_REG_HELPER.query("certificate,storagedate,remark", new QFilter[] {filter}))
            .collect(Collectors.toMap(reg -> reg.getLong("certificate"), reg -> reg, (first, second) -> first));
    }
}
