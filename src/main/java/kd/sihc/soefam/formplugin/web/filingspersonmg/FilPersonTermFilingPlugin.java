/*
 * Drives the form for a person's second filing. beforeBindData copies three default dates
 * (iregscopedate, oregscopedate and regdate) from the record for the first id in the "id" list,
 * then fills the employee details with mode 0 rather than 1. The permission pre-check is mapped to
 * the "secfilings" operation of "soefam_filpermanage" for the record in "filingspersonbase". Every
 * operation then reports "confirm" as its key.
 */
package kd.sihc.soefam.formplugin.web.filingspersonmg;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.form.SoeAbstractFormPlugin;
import kd.sihc.soebs.business.form.events.BeforeCheckAuthorEventArgs;
import kd.sihc.soebs.business.form.events.PreAfterDoOperationEventArgs;
import kd.sihc.soefam.business.domain.filingspersonmg.FilPersonMgDomainService;
import kd.sihc.soefam.business.formservice.FilPersonListFormService;

/**
 * @description 备案人员二次备案提交 formplugin
 */
public final class FilPersonTermFilingPlugin extends SoeAbstractFormPlugin {

    private static final FilPersonMgDomainService PERSON_MG_DOMAIN_SERVICE = FilPersonMgDomainService.init();

    private static final FilPersonListFormService FIL_PERSON_LIST_FORM_SERVICE = new FilPersonListFormService();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //返回默认的起始时间
        final List<Long> ids = getView().getFormShowParameter().getCustomParam("id");
        // Only the first id in the list is used; an empty or missing list fails here before any
        // date is copied.
        final DynamicObject personMgObj = PERSON_MG_DOMAIN_SERVICE.loadSingle(ids.get(0));
        getModel().setValue("iregscopedate", personMgObj.getDate("iregscopedate"));
        getModel().setValue("oregscopedate", personMgObj.getDate("oregscopedate"));
        getModel().setValue("regdate", personMgObj.getDate("regdate"));

        //设置当前人员信息
        FIL_PERSON_LIST_FORM_SERVICE.setEmpInfo(getView(), personMgObj, 0);

    }

    @Override
    public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
        super.beforeCheckAuthor(eventArgs);
        // Only "sihc_precheck" is remapped: the check runs against "secfilings" on the filing
        // person entity, for the id of the record held in "filingspersonbase", which must be set
        // by then.
        if ("sihc_precheck".equals(eventArgs.getOption().getOperateKey())) {
            eventArgs.setOperationKey("secfilings");
            eventArgs.setEntityNumber("soefam_filpermanage");
            final DynamicObject filingsPersonObj = getModel().getDataEntity().getDynamicObject("filingspersonbase");
            eventArgs.setIds(new Object[]{filingsPersonObj.getLong("id")});
        }
    }

    @Override
    public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
        super.preAfterDoOperation(preAfterDoOperationEventArgs);
        // Whichever operation actually ran, the key passed on after it is "confirm".
        preAfterDoOperationEventArgs.setOperationKey("confirm");
    }

}
