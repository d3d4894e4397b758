/*
 * Reads one certificate-type record by id from soefam_concerttype through a single shared static
 * helper, returning only its id, name and tempnumber fields.
 */
package kd.sihc.soefam.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 基础数据查询服务
 */
public class BaseDataQueryService {

    private static final HRBaseServiceHelper CON_CERT_TYPE_HELPER = new HRBaseServiceHelper("soefam_concerttype");

    /** 按id查询证照类型 */
    public DynamicObject getConCertTypeById(long conCertTypeId) {
        return CON_CERT_TYPE_HELPER.queryOne("id,name,tempnumber", conCertTypeId);
    }
}
