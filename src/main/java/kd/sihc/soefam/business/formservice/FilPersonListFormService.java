package kd.sihc.soefam.business.formservice;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 报备人员列表表单服务
 */
public class FilPersonListFormService {

    /**
     * 解析流程自定义参数，为空或不是 JSON 对象时为 null
     */
    public JSONObject getJsonObjectParams(Object flowCusParam) {
        if (flowCusParam == null || flowCusParam.toString().isEmpty()) {
            return null;
        }
        try {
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
        return result == null ? null : result.getHasPermOrgs();
    }

    /**
     * 校验分录行详情：未选中分录行时提示，返回 true 表示取消操作
     */
    public boolean checkEntityRow(IFormView view, String entryKey) {
        EntryGrid entryGrid = view.getControl(entryKey);
        if (entryGrid.getSelectRows().length == 0) {
            view.showTipNotification(ResManager.loadKDString("请选择要删除的分录行。", "FilPersonListFormService_0", "sihc-soefam-business"));
            return true;
        }
        return false;
    }
}
