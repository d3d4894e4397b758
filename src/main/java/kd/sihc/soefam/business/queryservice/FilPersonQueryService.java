/*
 * Reads filing persons by primary key from soefam_filpermanage through one shared helper,
 * returning only each record's id and employee reference, with no ordering requested.
 */
package kd.sihc.soefam.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 备案人员查询服务
 */
public class FilPersonQueryService {

    private static final HRBaseServiceHelper FIL_PERSON_HELPER = new HRBaseServiceHelper("soefam_filpermanage");

    /**
     * 按主键查询备案人员及其员工，每个主键一条
     */
    public DynamicObject[] queryFilPerByIds(List<Object> pks) {
        return FIL_PERSON_HELPER.query("id,employee", new QFilter("id", QCP.in, pks).toArray());
    }
}
