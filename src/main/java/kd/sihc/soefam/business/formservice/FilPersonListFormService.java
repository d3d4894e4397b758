/*
 * Form helpers for the filing and cancel-filing pages. setEmpInfo fills the single-person header
 * from a filing-person record, and entryAssignmentForBat fills entry rows from records. Other
 * methods build modal list and form parameters, parse workflow parameters, read the user's
 * permitted organisations and check entry selection. filingFields picks the date and note fields
 * by filing type; FilPersonMgDomainService.confirmFiling uses the same method to write those
 * fields back, so what the page shows and what gets saved stay aligned.
 */
package kd.sihc.soefam.business.formservice;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Image;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;

/**
 * 报备人员列表表单服务：备案、解除备案页面与人员选择
 */
public class FilPersonListFormService {

    private static final String ENTRY = "entryentity";

    private static final HRBaseServiceHelper FIL_PERSON_HELPER = new HRBaseServiceHelper("soefam_filpermanage");

    /**
     * 按 id 的顺序从 startRow 起每个备案人员追加一行（filingper），并带出其备案日期与说明：filingType 1 首次备案，0 解除备案
     */
    public void entryAssignmentForBat(IFormView view, List<Long> filPersonIds, int startRow, int filingType) {
        if (filPersonIds == null || filPersonIds.isEmpty()) {
            return;
        }
        // Records are keyed by id so that the loop below follows the caller's id order rather than
        // the load order.
        Map<Long, DynamicObject> filPersons = Arrays.stream(FIL_PERSON_HELPER.loadDynamicObjectArray(filPersonIds.toArray()))
                .collect(Collectors.toMap(p -> p.getLong("id"), Function.identity()));
        IDataModel model = view.getModel();
        // Values are written to index row, so startRow must equal the index the first new row
        // receives; the counter advances only when a row is created, so ids with no record leave
        // no gap.
        int row = startRow;
        for (Long id : filPersonIds) {
            DynamicObject filPerson = filPersons.get(id);
            if (filPerson == null) {
                continue;
            }
            model.createNewEntryRow(ENTRY);
            model.setValue("filingper", filPerson, row);
            // filingType 1 brings in regdate and regexp; any other type brings in secregdate and
            // secregexp.
            for (String field : filingFields(filingType)) {
                model.setValue(field, filPerson.get(field), row);
            }
            row++;
        }
    }

    /**
     * 备案人员多选列表
     */
    public ListShowParameter getFilingListShowParameter(CloseCallBack closeCallBack, String caption, QFilter filter) {
        return getListShowParameter("soefam_filpermanage", closeCallBack, caption, filter);
    }

    /**
     * 实体 billFormId 的多选列表，带标题与过滤条件
     */
    static ListShowParameter getListShowParameter(String billFormId, CloseCallBack closeCallBack, String caption, QFilter filter) {
        // Adds the caption and the given filter on top of the shared multi-select settings.
        ListShowParameter parameter = getF7ShowParameter(billFormId, closeCallBack);
        parameter.setCaption(caption);
        parameter.getListFilterParameter().getQFilters().add(filter);
        return parameter;
    }

    /**
     * 员工多选列表，在调用页面的应用中打开
     */
    public ListShowParameter getEmployeeF7ShowParam(CloseCallBack closeCallBack, IFormView view) {
        ListShowParameter parameter = getF7ShowParameter("hrpi_employee", closeCallBack);
        // The list opens under the calling page's application id.
        parameter.setAppId(view.getFormShowParameter().getAppId());
        return parameter;
    }

    /**
     * Shared base for all lists here: the bos_listf7 form in lookup mode, multi-select, modal,
     * with the caller's close callback.
     */
    private static ListShowParameter getF7ShowParameter(String billFormId, CloseCallBack closeCallBack) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_listf7");
        parameter.setBillFormId(billFormId);
        parameter.setMultiSelect(true);
        parameter.setLookUp(true);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }

    /**
     * 对所选数据（实体 entityId 的主键 ids）打开的弹窗页面
     */
    public FormShowParameter getFormShowParameter(String formId, CloseCallBack closeCallBack, List<Long> ids, String entityId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The opened page receives the selected keys under "id" and the entity under "entityId".
        parameter.setCustomParam("id", ids);
        parameter.setCustomParam("entityId", entityId);
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }

    /**
     * 设置当前人员信息：备案人员存入 filingspersonbase，带出员工信息及其备案日期与说明（filingType 同上）
     */
    public void setEmpInfo(IFormView view, DynamicObject filPerson, int filingType) {
        IDataModel model = view.getModel();
        // The record stored here is the one FilPersonMgDomainService.confirmFiling later reloads
        // and saves, and the presence of this property sends it to the single-person path.
        model.getDataEntity().set("filingspersonbase", filPerson);
        Image photo = view.getControl("userphoto");
        // The stored photo path is turned into a full URL before it is shown.
        photo.setUrl(HRImageUrlUtil.getImageFullUrl(filPerson.getString("employee.headsculpture")));
        model.setValue("name", filPerson.getString("employee.name"));
        model.setValue("company", filPerson.getString("empposorgrel.company.name"));
        model.setValue("department", filPerson.getString("empposorgrel.adminorg.name"));
        model.setValue("position", filPerson.getString("empposorgrel.position.name"));
        model.setValue("job", filPerson.getString("empposorgrel.job.name"));
        for (String field : filingFields(filingType)) {
            model.setValue(field, filPerson.get(field));
        }
    }

    /**
     * 备案日期与说明的字段：filingType 1 首次备案，0 解除备案
     */
    public static String[] filingFields(int filingType) {
        // Any type other than 1 gets the cancel-filing fields.
        return filingType == 1 ? new String[] {"regdate", "regexp"} : new String[] {"secregdate", "secregexp"};
    }

    /**
     * 解析流程自定义参数，为空或不是 JSON 对象时为 null
     */
    public JSONObject getJsonObjectParams(Object flowCusParam) {
        // Null and empty text give null without trying to parse.
        if (flowCusParam == null || flowCusParam.toString().isEmpty()) {
            return null;
        }
        try {
            // Strings are parsed and other objects are converted; a result that is not an object,
            // such as "[1,2]" parsing to an array, gives null, and malformed text raises
            // JSONException, which also gives null.
            Object params = flowCusParam instanceof String ? JSON.parse((String) flowCusParam) : JSON.toJSON(flowCusParam);
            return params instanceof JSONObject ? (JSONObject) params : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 当前用户有权限的组织，权限服务无结果时为 null
     */
    public List<Long> getUserOrgFilter() {
        HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(RequestContext.get().getCurrUserId(), true);
        // Callers must handle null separately from an empty list.
        return result == null ? null : result.getHasPermOrgs();
    }

    /**
     * 校验分录行详情：未选中分录行时提示，返回 true 表示取消操作
     */
    public boolean checkEntityRow(IFormView view, String entryKey) {
        EntryGrid entryGrid = view.getControl(entryKey);
        // Returns true after the prompt to choose rows to delete, which tells the caller to
        // cancel.
        if (entryGrid.getSelectRows().length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要删除的分录行。", "FilPersonListFormService_0", "sihc-soefam-business"));
            return true;
        }
        return false;
    }
}
