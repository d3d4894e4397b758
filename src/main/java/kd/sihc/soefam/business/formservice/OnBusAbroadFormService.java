/*
 * Supports the on-business abroad application bill. It titles the bill with its group name and
 * shows the internal and external invitee panels only when their entries have rows. It also offers
 * a multi-select employee lookup that leaves out employees already on the bill, and it adds
 * invitee rows from a list of employee ids. Finally, it builds the embedded page that shows how
 * the bill is being handled. All data is read from or written to the bill's data model and view;
 * the only shared state is the static query helper.
 */
package kd.sihc.soefam.business.formservice;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sihc.soefam.common.constants.faapply.FaApplyConstants;

/**
 * 因公出国（境）申请表单服务
 */
public class OnBusAbroadFormService {

    /**
     * One helper for the application entity is created at class load and shared by all calls.
     */
    private static final HRBaseServiceHelper FA_APPLICATION_HELPER = new HRBaseServiceHelper(FaApplyConstants.FA_APPLICATION);

    /** 以团组名称设置已有单据的标题；单据不存在时不变 */
    public void setBillTitle(BillShowParameter param, Long pkId) {
        // Only the groupname field is loaded for the given primary key; the result is null when no
        // bill has that key.
        DynamicObject bill = FA_APPLICATION_HELPER.queryOne("groupname", pkId);
        if (bill != null) {
            // The group name fills the %s placeholder. For example, group "Team A" gives the
            // caption "因公出国（境）申请-Team A".
            param.setCaption(ResManager.loadKDString("因公出国（境）申请-%s", "OnBusAbroadFormService_0", "sihc-soefam-business",
                    bill.getString("groupname")));
        }
    }

    /** 内邀、外邀人员面板仅在有人员时显示 */
    public void setAccPerFlexVis(IFormView view) {
        IDataModel model = view.getModel();
        // Each panel's visibility follows its own entry, so an entry with zero rows hides its
        // panel.
        view.setVisible(model.getEntryRowCount(FaApplyConstants.VIS_PERSON_ENTITY) > 0, "inpersonflex");
        view.setVisible(model.getEntryRowCount("outentryentity") > 0, "outpersonflex");
    }

    /** 选择内邀人员的人员列表（多选），不含已在单据中的人员 */
    public ListShowParameter getEmployeeShowParam(DynamicObject bill, CloseCallBack closeCallBack) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_listf7");
        param.setBillFormId("hrpi_employee");
        param.setMultiSelect(true);
        param.setLookUp(true);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCloseCallBack(closeCallBack);
        // Collects the employee id of every invitee row already on the bill.
        List<Long> chosen = bill.getDynamicObjectCollection(FaApplyConstants.VIS_PERSON_ENTITY).stream()
                .map(row -> row.getLong("visemployee.id")).collect(Collectors.toList());
        // The "not in" filter is added only when at least one employee is already chosen; with no
        // rows the lookup lists everyone.
        if (!chosen.isEmpty()) {
            // The filter applies to the id of the hrpi_employee list, so employees already picked
            // cannot be selected again.
            param.getListFilterParameter().getQFilters().add(new QFilter("id", "not in", chosen));
        }
        return param;
    }

    /** 每个人员新增一行内邀人员 */
    public void setInSysPersonEntity(List<Long> employeeIds, IFormView view) {
        IDataModel model = view.getModel();
        for (Long employeeId : employeeIds) {
            // createNewEntryRow returns the new row's index, which is used so the employee lands
            // on exactly that row. There is no duplicate check here; the lookup's exclusion filter
            // is what keeps existing invitees out.
            int row = model.createNewEntryRow(FaApplyConstants.VIS_PERSON_ENTITY);
            model.setValue("visemployee", employeeId, row);
        }
    }

    /** 办理洞察页：嵌入目标容器，展示该单据的办理情况 */
    public FormShowParameter buildOnBusLayout(String targetKey, long billId) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("soefam_onbushandinslayout");
        param.getOpenStyle().setShowType(ShowType.InContainer);
        param.getOpenStyle().setTargetKey(targetKey);
        // The bill id is passed as "id" so the embedded page knows which bill to show.
        param.setCustomParam("id", billId);
        return param;
    }
}
