/*
 * Fills the header of a filing person's detail page. beforeBindData reads a single Long "id",
 * loads that record through the domain service, and setModelValue copies the photo, gender,
 * organisation, position, job, person type and status style into controls and the model. It then
 * stores the whole record under "filingspersonbase". The cadre category comes from the record's
 * cadre file, falling back to the employee's first valid cadre record; if neither gives one, the
 * label is hidden.
 */
package kd.sihc.soefam.formplugin.web.filingspersonmg;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmpCadreWrapperService;
import kd.sihc.soefam.business.domain.filingspersonmg.FilPersonMgDomainService;

/**
 * 备案人员管理详情头部人员信息
 */
public final class FilPersonManageInfoHeadPlugin extends AbstractFormPlugin {
    private static final FilPersonMgDomainService PERSON_MG_DOMAIN_SERVICE = FilPersonMgDomainService.init();

    private static final Log LOG = LogFactory.getLog(FilPersonManageInfoHeadPlugin.class);

    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Here "id" is cast to a single Long, unlike the submit forms, which read it as a list; a
        // value of any other type fails the cast.
        Long pkId = this.getView().getFormShowParameter().getCustomParam("id");
        DynamicObject personMgObj = PERSON_MG_DOMAIN_SERVICE.queryOne(pkId);
        this.setModelValue(personMgObj);
    }

    private void setModelValue(DynamicObject personMgObj) {
        Image image = this.getControl("userphoto");
        // The stored head-sculpture path is turned into a full image URL before it is given to the
        // image control.
        image.setUrl(HRImageUrlUtil.getImageFullUrl(personMgObj.getString("employee.headsculpture")));
        this.getModel().setValue("gender", personMgObj.getString("employee.gender.name"));
        this.getModel().setValue("company", personMgObj.getString("empposorgrel.company.name"));
        this.getModel().setValue("department", personMgObj.getString("empposorgrel.adminorg.name"));
        this.getModel().setValue("position", personMgObj.getString("empposorgrel.position.name"));
        this.getModel().setValue("job", personMgObj.getString("empposorgrel.job.name"));
        // Keeps the whole loaded record on the data entity, so later code on this form can read it
        // without querying again.
        this.getModel().getDataEntity().set("filingspersonbase", personMgObj);
        // The effstatus control's metadata is replaced by a style that the domain service derives
        // from the record's status value.
        this.getView().updateControlMetadata("effstatus", PERSON_MG_DOMAIN_SERVICE.getLabelStyle(personMgObj.getString("effstatus")));
        this.getModel().setValue("labfilingpertype", personMgObj.get("recpersontype.id"));
        String cadreCategory = personMgObj.getString("cadrefile.cadrecategory.name");
        // Fallback when the cadre file has no category: query the valid cadre info for this one
        // employee and take the type name of the first result; a null or empty result leaves the
        // category empty.
        if (HRStringUtils.isEmpty(cadreCategory)) {
            Long employeeId = personMgObj.getLong("employee.id");
            DynamicObject[] empCadres = IEmpCadreWrapperService.getInstance().batchQueryValidCadreInfoByEmpIds(Collections.singletonList(employeeId));
            if (empCadres != null && empCadres.length > 0) {
                cadreCategory = empCadres[0].getString("cadretype.name");
            }
        }

        // When both sources are empty, the cadrecategory label is hidden rather than left showing
        // blank text.
        if (HRStringUtils.isEmpty(cadreCategory)) {
            this.getView().setVisible(Boolean.FALSE, "cadrecategory");
        } else {
            Label control = this.getView().getControl("cadrecategory");
            control.setText(cadreCategory);
        }
    }
}
