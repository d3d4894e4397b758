// Stand-in for the base-service library's template variable queries (kd.sihc.soebs.business.queryservice), over the in-memory table soebs_tempvariable.
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TempManageQueryService {

    private static final HRBaseServiceHelper VARIABLE_HELPER = new HRBaseServiceHelper("soebs_tempvariable");

    /** The template variables of a use scene. */
    public DynamicObject[] getTempVariables(Long useSceneId) {
        return VARIABLE_HELPER.query("fieldname,name", new QFilter("usescene.id", "=", useSceneId).toArray());
    }
}
