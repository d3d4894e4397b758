/*
 * Reads certificate lending data: the pending lending registrations for one certificate, and the
 * most recent foreign affairs application of several certificates.
 */
package kd.sihc.soefam.business.domain.certificate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;

/**
 * 证照借出领域服务
 */
public class CertificateLendDomainService {

    private static final HRBaseServiceHelper CERT_LENT_OUT_REG_HELPER = new HRBaseServiceHelper(CertificateConstants.ENTITY_CERTLENTOUTREG);

    /** 证照待借出（登记状态为申请）的借出登记，含外事申请id faid */
    public DynamicObject[] getFaidsByCertId(Long certificateId) {
        // registerstate "0" is the applied state, and only the faid field is selected.
        return CERT_LENT_OUT_REG_HELPER.query("faid", new QFilter[] {new QFilter("certificate", "=", certificateId), new QFilter("registerstate", "=", "0")});
    }

    /** 根据证件id集合查询最新外事申请id */
    public Map<Long, Long> getNewFaidsByCertIds(List<Long> certificateIds) {
        Map<Long, Long> faIds = new HashMap<>();
        // The query service is fetched on each call and asked for id and recentfaid only.
        for (DynamicObject certificate : ServiceFactory.getService(CertificateQueryService.class).queryById("id,recentfaid", certificateIds, null, null)) {
            // A recentfaid of 0 means there is none. Such certificates, and IDs that are not
            // found, are left out of the map rather than mapped to 0.
            if (certificate.getLong("recentfaid") != 0L) {
                faIds.put(certificate.getLong("id"), certificate.getLong("recentfaid"));
            }
        }
        return faIds;
    }
}
