/*
 * Shows the persons already picked and lets the user delete them or view them all. Setup and
 * deletion are left to SelectPersonFormService, which works on this view's state. Clicking the
 * label opens "soefam_viewallperson" as a modal with the selected ids and this form's
 * "parameteroptype". When that form closes with the action id "viewallpersonpage", the returned id
 * string updates the selection and the view refreshes.
 */
package kd.sihc.soefam.formplugin.web.remind;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soefam.business.formservice.SelectPersonFormService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;

public final class SelectPersonPlugin extends HRDynamicFormBasePlugin {

    private static final SelectPersonFormService SELECT_PERSON_FORM_SERVICE = ServiceFactory.getService(SelectPersonFormService.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Both the label and the delete button send their clicks to click below, which switches on
        // the control key.
        Label label = this.getControl("labelap");
        label.addClickListener(this);
        Button btnDelete = this.getControl("deleteap");
        btnDelete.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //初始化已选人员信息
        SELECT_PERSON_FORM_SERVICE.initFilPerInfo(this.getView());
    }

    @Override
    public void click(EventObject eventObject) {
        super.click(eventObject);
        Control control = (Control) eventObject.getSource();
        switch (control.getKey()) {
            case "labelap":
                showViewSelectedFilPerPage();
                break;
            case "deleteap":
                SELECT_PERSON_FORM_SERVICE.deleteFilPers(this.getView());
                // A refresh follows the deletion so the view shows the reduced selection.
                this.getView().invokeOperation("refresh");
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // An empty return means no update and also no refresh.
        if (HRObjectUtils.isEmpty(returnData)) {
            return;
        }
        // Only the "viewallpersonpage" callback updates the selection; other non-empty returns
        // just refresh.
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), "viewallpersonpage")) {
            String certIdListStr = (String) returnData;
            SELECT_PERSON_FORM_SERVICE.updateFilPerInfo(this.getView(), certIdListStr);
        }
        this.getView().invokeOperation("refresh");
    }

    private void showViewSelectedFilPerPage() {
        // The option type given to this form is passed on unchanged, so the child form opens with
        // the same "parameteroptype".
        String opType = this.getView().getFormShowParameter().getCustomParam("parameteroptype");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("soefam_viewallperson");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("id", SELECT_PERSON_FORM_SERVICE.getSelectedCertIdListStr(this.getView()));
        formShowParameter.setCustomParam("parameteroptype", opType);
        // The action id set here is the one closedCallBack checks to accept the returned id
        // string.
        CloseCallBack closeCallBack = new CloseCallBack(this, "viewallpersonpage");
        formShowParameter.setCloseCallBack(closeCallBack);
        this.getView().showForm(formShowParameter);
    }
}
