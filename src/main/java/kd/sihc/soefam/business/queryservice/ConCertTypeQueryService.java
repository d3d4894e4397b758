/*
 * Static-only lookup of certificate types: the private constructor blocks instances, and the one
 * query returns id, number and name for the given ids, ordered by number ascending.
 */
package kd.sihc.soefam.business.queryservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 证件类别查询服务
 */
public final class ConCertTypeQueryService {

    private static final HRBaseServiceHelper CONCERTTYPE_HELPER = new HRBaseServiceHelper("soefam_concerttype");

    private ConCertTypeQueryService() {
    }

    /** 按编码顺序返回这些证件类别 */
    public static DynamicObject[] getSortedConCertTypesByIds(List<Long> ids) {
        return CONCERTTYPE_HELPER.query("id,number,name", new QFilter("id", "in", ids).toArray(), "number asc");
    }
}
