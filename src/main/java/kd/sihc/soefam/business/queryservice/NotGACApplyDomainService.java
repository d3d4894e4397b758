/*
 * Static-only lookup: each call builds a new helper on soefam_notgacapply and reads just id,
 * billno and employee for the given id.
 */
package kd.sihc.soefam.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 不出国（境）申请查询
 */
public final class NotGACApplyDomainService {

    private NotGACApplyDomainService() {
    }

    /** 按id取不出国（境）申请单，不存在时为null */
    public static DynamicObject getNotGACApplyBill(Long pkId) {
        return new HRBaseServiceHelper("soefam_notgacapply").queryOne("id,billno,employee", pkId);
    }
}
