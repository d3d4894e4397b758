/*
 * For each administrative organisation and its set of business types, finds the HR business units
 * it is entrusted to for one business object type. It queries the org-to-business-unit entity once
 * per organisation and flattens every hit into an adminOrgId/hrBuId map.
 */
package kd.sihc.soefam.business.application.external.hrmp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * HR管控平台外部服务
 */
public final class HrmpExternalService {

    /** 行政组织在各业务类型下委托的HR业务单元 */
    private static final HRBaseServiceHelper ORG_BIZ_UNIT_HELPER = new HRBaseServiceHelper("hrcs_orgbizunit");

    private HrmpExternalService() {
    }

    /**
     * 按行政组织与业务类型查询所属HR业务单元，每条结果含 adminOrgId 与 hrBuId
     */
    public static List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> adminOrgBizTypes, String bizObjType) {
        List<Map<String, Long>> result = new ArrayList<>();
        adminOrgBizTypes.forEach((adminOrgId, bizTypes) -> {
            QFilter[] filters = {new QFilter("adminorg.id", "=", adminOrgId), new QFilter("biztype", "in", bizTypes),
                    new QFilter("bizobjtype", "=", bizObjType)};
            // An organisation with no matching rows adds nothing, and one with several rows adds
            // one entry per row, without removing duplicate units.
            for (DynamicObject row : ORG_BIZ_UNIT_HELPER.query("adminorg,hrbu", filters)) {
                Map<String, Long> hrBu = new HashMap<>(4);
                hrBu.put("adminOrgId", adminOrgId);
                hrBu.put("hrBuId", row.getLong("hrbu.id"));
                result.add(hrBu);
            }
        });
        return result;
    }
}
