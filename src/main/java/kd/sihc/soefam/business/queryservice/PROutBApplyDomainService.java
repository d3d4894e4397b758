/*
 * Static-only lookup: each call builds a new helper on soefam_proutbapply and reads just id,
 * billno and employee for the given id.
 */
package kd.sihc.soefam.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 因私出国（境）申请查询
 */
public final class PROutBApplyDomainService {

    private PROutBApplyDomainService() {
    }

    /** 按id取因私出国（境）申请单，不存在时为null */
    public static DynamicObject getPROutboundApplyBill(Long pkId) {
        return new HRBaseServiceHelper("soefam_proutbapply").queryOne("id,billno,employee", pkId);
    }
}
