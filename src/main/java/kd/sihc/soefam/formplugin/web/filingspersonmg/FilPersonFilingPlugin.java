/*
 * Drives the form on which a person submits their own filing. Before binding, it loads the record
 * for the first id in the "id" custom parameter, copies its default start date into the form and
 * fills in the employee details. The permission pre-check is redirected to the "filings" operation
 * of "soefam_filpermanage" for the record held in "filingspersonbase". Every operation then
 * reports "confirm" as its key.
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
 * @description 备案人员主动备案提交 formplugin
 */
public final class FilPersonFilingPlugin extends SoeAbstractFormPlugin {


    /**
     * Static, so it is created once when the class loads and shared by every form instance.
     */
    private static final FilPersonMgDomainService PERSON_MG_DOMAIN_SERVICE = FilPersonMgDomainService.init();

    private static final FilPersonListFormService FIL_PERSON_LIST_FORM_SERVICE = new FilPersonListFormService();

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // The "id" parameter must be a non-empty list of Long and only its first element is used,
        // so a missing parameter or an empty list fails here before any field is set.
        final List<Long> ids = getView().getFormShowParameter().getCustomParam("id");
        final DynamicObject dynamicObject = PERSON_MG_DOMAIN_SERVICE.loadSingle(ids.get(0));
        //返回默认的起始时间
        getModel().setValue("iregscopedate", dynamicObject.getDate("iregscopedate"));

        //设置当前人员信息
        FIL_PERSON_LIST_FORM_SERVICE.setEmpInfo(getView(), dynamicObject, 1);

    }

    @Override
    public void beforeCheckAuthor(BeforeCheckAuthorEventArgs eventArgs) {
        super.beforeCheckAuthor(eventArgs);
        // Only the "sihc_precheck" operation is remapped, so the check is made against the filing
        // person entity instead of this form's own entity.
        if ("sihc_precheck".equals(eventArgs.getOption().getOperateKey())) {
            eventArgs.setOperationKey("filings");
            eventArgs.setEntityNumber("soefam_filpermanage");
            // "filingspersonbase" must already hold a record when the pre-check runs, otherwise
            // reading its id fails.
            final DynamicObject filingspersonObj = getModel().getDataEntity().getDynamicObject("filingspersonbase");
            eventArgs.setIds(new Object[]{filingspersonObj.getLong("id")});
        }
    }

    @Override
    public void preAfterDoOperation(PreAfterDoOperationEventArgs preAfterDoOperationEventArgs) {
        super.preAfterDoOperation(preAfterDoOperationEventArgs);
        // Whichever operation actually ran, the key passed on after it is "confirm".
        preAfterDoOperationEventArgs.setOperationKey("confirm");
    }

}
