/*
 * Builds the nested handling insight view of a business trip abroad application.
 * showOnBusInsSightForm adds one panel per invited person and embeds soefam_onbushandins in it.
 * showOnBusInsCarForm reads the employeeid parameter passed down this way, lists that person's
 * lent-out certificate registrations, and embeds soefam_onbushandinscar once per registration.
 * initCardContent reads the regid parameter to fill one card. Each panel is added with
 * buildContainer before showOnBusHandInsForm targets its key.
 */
package kd.sihc.soefam.business.domain.onbusabroadapply;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soefam.business.queryservice.CertificateQueryService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.faapply.FaApplyConstants;

/**
 * 因公出国（境）办理洞察服务：每个内邀人员一张办理卡片，卡片内每本借出的证照一张证照卡片
 */
public class OnBusHandInsService {

    /**
     * Both query services are fetched once and shared by every instance.
     */
    private static final CertificateQueryService CERTIFICATE_QUERY_SERVICE = ServiceFactory.getService(CertificateQueryService.class);
    private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE = ServiceFactory.getService(FaApplyQueryService.class);

    /** 在父容器中加入以panelKey为标识的面板 */
    public void buildContainer(String parentContainerKey, IFormView view, String panelKey, FlexPanelAp panel) {
        // The key is set on the panel object first so that it matches the item added to the parent
        // container and the target key used afterwards.
        panel.setKey(panelKey);
        view.updateControlMetadata(parentContainerKey, Collections.singletonMap("items", Collections.singletonList(
                Collections.singletonMap("key", panelKey))));
    }

    /** 在面板中嵌入页面，参数原样作为自定义参数 */
    public void showOnBusHandInsForm(String formId, IFormView view, FlexPanelAp panel, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The form opens inside the panel with this key, so the panel must already have been added
        // to the view.
        parameter.getOpenStyle().setTargetKey(panel.getKey());
        parameter.setCustomParams(params);
        view.showForm(parameter);
    }

    /** 按单据id展示办理洞察：每个内邀人员一张办理卡片，没有人员时显示无数据面板 */
    public void showOnBusInsSightForm(long billId, IFormView view) {
        DynamicObject bill = FA_APPLY_QUERY_SERVICE.getFaBillById(billId);
        // A bill that cannot be found is treated the same as a bill with no invited persons.
        List<DynamicObject> persons = bill == null ? Collections.emptyList() : bill.getDynamicObjectCollection(FaApplyConstants.VIS_PERSON_ENTITY);
        // nodataflex is shown only when there is no person to display.
        view.setVisible(persons.isEmpty(), "nodataflex");
        for (DynamicObject person : persons) {
            long employeeId = person.getLong("visemployee.id");
            Map<String, Object> params = new HashMap<>(4);
            params.put("showType", "0");
            params.put("faid", billId);
            params.put("employeeid", employeeId);
            // Example: employee 1001 gets panel ins1001 inside insflex, and showType "0" opens its
            // certificate list expanded.
            showInNewPanel("soefam_onbushandins", view, "insflex", "ins" + employeeId, params);
        }
    }

    /**
     * 办理卡片：人员及其为该单据借出的证照（未指定人员时为单据的全部借出证照），每本证照一张证照卡片；
     * showType 为 "0" 时证照信息展开，否则收起
     */
    public void showOnBusInsCarForm(Object showType, Object faId, IFormView view) {
        // Without an application id, nothing is built.
        if (faId == null) {
            return;
        }
        Object employeeId = view.getFormShowParameter().getCustomParam("employeeid");
        if (employeeId != null) {
            // Only the name is read, and personname is cleared when the employee cannot be found.
            DynamicObject employee = new HRBaseServiceHelper("hrpi_employee").queryOne("name", employeeId);
            view.getModel().setValue("personname", employee == null ? null : employee.getString("name"));
        }
        // The custom parameter is held as an Object, so both ids are compared as strings; without
        // an employee id, every lent-out registration of the application is kept.
        DynamicObject[] lentOutRegs = Arrays.stream(CERTIFICATE_QUERY_SERVICE.queryLentOutRegByFaId(Long.valueOf(faId.toString())))
                .filter(reg -> employeeId == null || String.valueOf(reg.getLong("certificate.filperson.employee.id")).equals(employeeId.toString()))
                .toArray(DynamicObject[]::new);
        view.getModel().setValue("certcount", lentOutRegs.length);
        // Example: showType "0" with 2 registrations shows flex_certinfo and certup and hides
        // certdown; any other showType with 2 registrations shows only certdown; 0 registrations
        // hides all three.
        boolean expanded = "0".equals(showType) && lentOutRegs.length > 0;
        view.setVisible(expanded, "flex_certinfo", "certup");
        view.setVisible(!expanded && lentOutRegs.length > 0, "certdown");
        for (DynamicObject lentOutReg : lentOutRegs) {
            Map<String, Object> params = new HashMap<>(2);
            params.put("regid", lentOutReg.getLong("id"));
            showInNewPanel("soefam_onbushandinscar", view, "flex_certinfo", "card" + lentOutReg.getLong("id"), params);
        }
        // The content panel is made visible only after the counts and cards are set.
        view.setVisible(Boolean.TRUE, "panel_content");
    }

    /** 证照卡片：证照类型、号码、借出与归还日期及办理状态 */
    public void initCardContent(IFormView view) {
        Object regId = view.getFormShowParameter().getCustomParam("regid");
        DynamicObject lentOutReg = CERTIFICATE_QUERY_SERVICE.queryLentOutRegById(regId);
        if (lentOutReg == null) {
            return;
        }
        // The return registration is matched by certificate id within the same application, and
        // the first match is used.
        DynamicObject returnReg = Arrays.stream(CERTIFICATE_QUERY_SERVICE.queryReturnRegByFaId(lentOutReg.getLong("faid")))
                .filter(reg -> reg.getLong("certificate.id") == lentOutReg.getLong("certificate.id")).findFirst().orElse(null);
        IDataModel model = view.getModel();
        model.setValue("concerttype", lentOutReg.getString("certificate.concerttype.name"));
        model.setValue("certnumber", lentOutReg.getString("certificate.certinfo.certnumber"));
        model.setValue("lenddate", lentOutReg.getDate("lenddate"));
        model.setValue("returndate", returnReg == null ? null : returnReg.getDate("returndate"));
        // handleState receives whether a matching return registration exists.
        model.setValue("handlestate", handleState(lentOutReg.getString("registerstate"), returnReg != null));
    }

    /** 办理状态：登记状态 0 申请中、1 已借出、2 已终止，已借出且有归还登记为已归还 */
    private static String handleState(String registerState, boolean returned) {
        // Terminated is checked first; registration state "1" becomes returned or lent out; any
        // other value, null included, gives the pending text.
        if ("2".equals(registerState)) {
            return "已终止";
        }
        if ("1".equals(registerState)) {
            return returned ? "已归还" : "已借出";
        }
        return "待借出";
    }

    /**
     * Creates a fresh panel for each embedded form so that every card gets its own container.
     */
    private void showInNewPanel(String formId, IFormView view, String parentKey, String panelKey, Map<String, Object> params) {
        FlexPanelAp panel = new FlexPanelAp();
        buildContainer(parentKey, view, panelKey, panel);
        showOnBusHandInsForm(formId, view, panel, params);
    }
}
