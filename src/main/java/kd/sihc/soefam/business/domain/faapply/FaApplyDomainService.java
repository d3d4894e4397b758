/*
 * Queries foreign affairs applications by key and with their application form type. It also finds
 * the audited applications of a certificate holder that request the certificate's type, and gives
 * the display name of each form type code. All application reads go through one helper for the
 * application entity.
 */
package kd.sihc.soefam.business.domain.faapply;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soefam.common.constants.certificate.CertificateConstants;
import kd.sihc.soefam.common.constants.faapply.FaApplyConstants;

/**
 * 外事申请领域服务
 */
public class FaApplyDomainService {

    private static final HRBaseServiceHelper FA_APPLICATION_HELPER = new HRBaseServiceHelper(FaApplyConstants.FA_APPLICATION);

    /**
     * 按主键查询外事申请
     */
    public DynamicObject[] queryDynamicObjById(String selectFields, List<?> ids, String orderBy) {
        // id is always added to the selected fields, because getApplyformtypes keys its result by
        // it.
        return FA_APPLICATION_HELPER.query(selectFields + ",id", new QFilter("id", "in", ids).toArray(), orderBy);
    }

    /**
     * 按主键查询外事申请及其申请单类型
     */
    public DynamicObject getApplyformtype(Object applicationPk) {
        return FA_APPLICATION_HELPER.queryOne("id,applyformtype", applicationPk);
    }

    /**
     * 按主键集合查询外事申请及其申请单类型，按申请 id
     */
    public Map<Long, DynamicObject> getApplyformtypes(List<Long> applicationIds) {
        // Duplicate ids keep the first object, and ids that are not found are simply absent.
        return Arrays.stream(queryDynamicObjById("applyformtype", applicationIds, null))
            .collect(Collectors.toMap(application -> application.getLong("id"), application -> application, (first, second) -> first));
    }

    /**
     * 申请单类型的显示名称：A 不出国（境）、B 因私出国（境）、C 因公出国（境）
     */
    public String applyFormTypeToString(Object applyFormType) {
        // String.valueOf turns null into "null", which falls to default and returns null, as any
        // code other than A, B or C does.
        switch (String.valueOf(applyFormType)) {
            case "A":
                return ResManager.loadKDString("不出国（境）申请单", "FaApplyDomainService_0", "sihc-soefam-business");
            case "B":
                return ResManager.loadKDString("因私出国（境）申请单", "FaApplyDomainService_1", "sihc-soefam-business");
            case "C":
                return ResManager.loadKDString("因公出国（境）申请单", "FaApplyDomainService_2", "sihc-soefam-business");
            default:
                return null;
        }
    }

    /**
     * 申请证件监视器：为证照持有人申请办理该类证件的已审核申请单，审核日期倒序
     */
    public List<DynamicObject> getNewCertApplyBills(Long certificateId) {
        // A null id or an unknown certificate gives an empty list.
        DynamicObject certificate = certificateId == null ? null
                : new HRBaseServiceHelper(CertificateConstants.ENTITY_CERTIFICATE).queryOne("filperson,concerttype", certificateId);
        if (certificate == null) {
            return Collections.emptyList();
        }
        long concertTypeId = certificate.getLong("concerttype.id");
        // Selects applications whose filpermanage matches the certificate's filperson and whose
        // billstatus is "C", newest audit date first.
        QFilter filter = new QFilter("filpermanage.id", "=", certificate.getLong("filperson.id")).and("billstatus", "=", "C");
        DynamicObject[] bills = FA_APPLICATION_HELPER.query(
                "applyformtype,billno,auditdate,businesstype,certpromatterstr,visaprocessentity", filter.toArray(), "auditdate desc");
        // A bill is kept only if some visa-process row is checked and has the certificate's type.
        // The filter keeps the audit-date order.
        return Arrays.stream(bills).filter(bill -> bill.getDynamicObjectCollection("visaprocessentity").stream()
                .anyMatch(row -> row.getBoolean("ischecked") && row.getLong("certtype.id") == concertTypeId))
                .collect(Collectors.toList());
    }
}
