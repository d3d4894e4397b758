/*
 * Lists the IDs of administrative organisations that carry a foreign affairs management type and
 * that the current user may access on an entity. Both public methods build one filter in
 * queryManageOrgIds and differ only by an extra enable condition.
 */
package kd.sihc.soefam.business.application.service.manageorg;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soefam.common.utils.PermissionUtils;

/**
 * 外事管理单位应用服务：外事管理单位是设有管理类型（managetype：0 因公、1 因私）的行政组织
 */
public class ManageOrgApplicationService {

    private static final HRBaseServiceHelper ADMIN_ORG_HELPER = new HRBaseServiceHelper("haos_adminorghrf7");

    /**
     * 当前用户在实体上有权的外事管理单位：option "0" 因公、"1" 因私、"2" 全部
     */
    public List<Long> getManageOrgInfo(String option, String entityNumber) {
        return queryManageOrgIds(option, entityNumber, null);
    }

    /**
     * 当前用户在实体上有权且已启用的外事管理单位，option 同上
     */
    public List<Long> getUsableManageOrgInfo(String option, String entityNumber) {
        return queryManageOrgIds(option, entityNumber, new QFilter("enable", QCP.equals, "1"));
    }

    private List<Long> queryManageOrgIds(String option, String entityNumber, QFilter usableFilter) {
        // Option "2" expands to types "0" and "1"; any other option value is compared against
        // managetype unchanged.
        QFilter filter = "2".equals(option) ? new QFilter("managetype", QCP.in, Arrays.asList("0", "1"))
                : new QFilter("managetype", QCP.equals, option);
        // usableFilter is null when called from getManageOrgInfo, and is the enable condition when
        // called from getUsableManageOrgInfo.
        filter.and(usableFilter);
        filter.and(PermissionUtils.getUserHasPermOrgs(entityNumber, "id"));
        return Arrays.stream(ADMIN_ORG_HELPER.query("id", filter.toArray())).map(org -> org.getLong("id"))
                .collect(Collectors.toList());
    }
}
