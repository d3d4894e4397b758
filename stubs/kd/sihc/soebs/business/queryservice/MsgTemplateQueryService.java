// Stand-in for the base-service library's message template queries (kd.sihc.soebs.business.queryservice), over the in-memory table soebs_msgtemplate.
package kd.sihc.soebs.business.queryservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class MsgTemplateQueryService {

    private static final HRBaseServiceHelper TEMPLATE_HELPER = new HRBaseServiceHelper("soebs_msgtemplate");

    /** The templates of a use scene that pass the org filter. */
    public DynamicObject[] queryMsgTemplate(QFilter orgFilter, Long useSceneId) {
        return TEMPLATE_HELPER.query("id,name", new QFilter[] {orgFilter, new QFilter("usescene.id", "=", useSceneId)}, "id asc");
    }
}
