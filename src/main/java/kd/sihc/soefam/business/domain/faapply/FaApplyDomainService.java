package kd.sihc.soefam.business.domain.faapply;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 外事申请领域服务
 */
public class FaApplyDomainService {

    private static final HRBaseServiceHelper FA_APPLICATION_HELPER = new HRBaseServiceHelper("soefam_faapplication");

    /**
     * 按主键查询外事申请
     */
    public DynamicObject[] queryDynamicObjById(String selectFields, List<?> ids, String orderBy) {
        return FA_APPLICATION_HELPER.query(selectFields + ",id", new QFilter("id", "in", ids).toArray(), orderBy);
    }
}
