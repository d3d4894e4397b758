/*
 * Lists all selected persons in the modal opened by SelectPersonPlugin and lets the user delete
 * some of them. The list is set up through SelectPersonFormService on new data. On every close,
 * the remaining id string is returned to the parent, where closedCallBack applies it under
 * "viewallpersonpage".
 */
package kd.sihc.soefam.formplugin.web.remind;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.BeforeClosedEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sihc.soefam.business.formservice.SelectPersonFormService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;

public final class ViewAllPersonPlugin extends HRDynamicFormBasePlugin {

    private static final SelectPersonFormService SELECT_PERSON_FORM_SERVICE = ServiceFactory.getService(SelectPersonFormService.class);

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Vector vector = this.getControl("deleteap");
        // The delete control registers this plugin for clicks; click then acts only on the
        // "deleteap" key.
        vector.addClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        SELECT_PERSON_FORM_SERVICE.initFilPerInfo(this.getView());
    }

    @Override
    public void click(EventObject eventObject) {
        super.click(eventObject);
        Control control = (Control) eventObject.getSource();
        if (HRStringUtils.equals(control.getKey(), "deleteap")) {
            SELECT_PERSON_FORM_SERVICE.deleteFilPers(this.getView());
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // The id string is returned on every close, even when nothing was deleted, so the parent
        // always receives the current selection; an empty string is ignored there.
        this.getView().returnDataToParent(SELECT_PERSON_FORM_SERVICE.getSelectedCertIdListStr(this.getView()));
    }
}
