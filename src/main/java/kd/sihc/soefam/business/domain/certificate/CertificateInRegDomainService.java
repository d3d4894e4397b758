package kd.sihc.soefam.business.domain.certificate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;

/**
 * 证照入库登记领域服务
 */
public final class CertificateInRegDomainService {

    private static final CertificateInRegDomainService INSTANCE = new CertificateInRegDomainService();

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
        Map<Long, DynamicObject> regs = new HashMap<>(16);
        CertificateMgDomainService.init().queryValidData("soefam_certinreg", filter, "certificate,storagedate,remark", "certificate")
            .forEach((certificateId, reg) -> regs.put((Long) certificateId, reg));
        return regs;
    }
}
