/*
 * Fills an entry grid of people and hands the result back to the calling form. Employee ids come
 * either from the form's custom parameter "id" when it first binds, or from an employee picker
 * opened by addentry. Both paths end in entryAssignment, which looks up each employee's primary
 * position record, cadre category and usable manage orgs, then appends rows after the existing
 * ones. On sihc_precheck every row's manage org must be among the usable ones, or the operation is
 * cancelled with the offending names. When it passes, a map of employee to person type and manage
 * org goes to the parent and the form closes.
 */
package kd.sihc.soefam.formplugin.web.filingsperson;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmpCadreWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.business.message.apiconsumer.helper.CadreInfoConsumerHelper;
import kd.sihc.soefam.business.application.service.manageorg.ManageOrgApplicationService;
import kd.sihc.soefam.business.formservice.FilPersonListFormService;
import kd.sihc.soefam.business.queryservice.FilPersonQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.filingsperson.FilPersonListConstants;

/**
 * 选择人员,带出信息,新增插件
 */
public final class AddFilPersonPlugin extends AbstractFormPlugin implements FilPersonListConstants {
    /**
     * The services are looked up once when the class loads and are shared by every plugin
     * instance.
     */
    private static final FilPersonQueryService FIL_PERSON_QUERY_SERVICE =
        ServiceFactory.getService(FilPersonQueryService.class);
    private static final FilPersonListFormService FIL_PERSON_LIST_FORM_SERVICE =
        ServiceFactory.getService(FilPersonListFormService.class);
    private static final ManageOrgApplicationService MANAGE_ORG_APPLICATION_SERVICE =
        ServiceFactory.getService(ManageOrgApplicationService.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        addItemClickListeners("sihc_precheck");
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // The value must be a List of Long employee ids; the generic cast is unchecked, so a wrong
        // element type fails only when the ids are used.
        Object customParam = this.getView().getFormShowParameter().getCustomParam("id");
        if (customParam != null) {
            List<Long> employeeIds = (List<Long>) customParam;
            // The row count is taken before entryAssignment creates rows, so the new data is
            // written starting at the first new row index.
            int entryRowCount = this.getModel().getEntryRowCount("entryentity");
            entryAssignment(employeeIds, entryRowCount);
        }
    }

    /**
     * 删除分录前校验；预检查时校验所选外事管理单位是否可用
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("deleteentry".equals(operateKey)) {
            // A true result from the form service cancels the row deletion.
            boolean noRowSelected = FIL_PERSON_LIST_FORM_SERVICE.checkEntityRow(this.getView(), "entryentity");
            if (noRowSelected) {
                args.setCancel(true);
            }
        } else if ("sihc_precheck".equals(operateKey)) {
            DynamicObjectCollection dynObjColl = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            // The same usable manage org list that entryAssignment uses to prefill rows is fetched
            // again here, so rows filled earlier are rechecked against the current list.
            List<Long> manageOrgInfos =
                    MANAGE_ORG_APPLICATION_SERVICE.getUsableManageOrgInfo("1", "soefam_filperlist");
            StringBuilder message = new StringBuilder();
            boolean flag = false;
            for(DynamicObject dynObj : dynObjColl) {
                // Each row whose manage org id is not in the usable list adds the employee's name
                // plus a full-width comma to the message.
                if (!manageOrgInfos.contains(dynObj.getLong("manageorg.id"))) {
                    message.append(dynObj.getDynamicObject("workexpierence").getString("employee.name"));
                    message.append("，");
                    flag = true;
                }
            }
            if (flag) {
                // flag is true only after at least one append, so there is always a trailing comma
                // to drop, e.g. "A，B，" becomes "A，B" before the notice text is added.
                message.deleteCharAt(message.length() - 1);
                message.append(ResManager.loadKDString("所选“外事管理单位”已不可用，请修改。", "AddFilPersonPlugin_0", "sihc-soefam-formplugin"));
                this.getView().showErrorNotification(message.toString());
                args.setCancel(true);
            }
        }
    }

    /**
     * 预检查时将人员、人员类型与外事管理单位返回父页面；新增分录时打开人员选择列表，排除已选人员
     * @param afterDoOperationEventArgs 操作结束后事件类
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        DynamicObjectCollection entryEntity =
                this.getView().getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        if ("sihc_precheck".equals(operateKey)) {
            // Keyed by employee id, so when two rows hold the same employee the later row
            // overwrites the earlier one; each inner map holds one pair, person type master id to
            // manage org id.
            Map<Long, Map<Long, Long>> empIdAndType = new HashMap<>(16);
            for (DynamicObject entry : entryEntity) {
                Map<Long, Long> dataMap = new HashMap<>(1);
                dataMap.put(entry.getLong("modrecpersontype.masterid"), entry.getLong("manageorg.id"));
                empIdAndType.put(entry.getLong("workexpierence.employee.id"), dataMap);
            }
            this.getView().returnDataToParent(empIdAndType);
            this.getView().close();
        } else if("addentry".equals(operateKey)) {
            ListShowParameter employeeShowParam =
                    FIL_PERSON_LIST_FORM_SERVICE.getEmployeeF7ShowParam(new CloseCallBack(this, "close_addper"), this.getView());
            // Employees already in the grid are excluded from the picker by the "not in" filter,
            // and the selection comes back through closedCallBack under "close_addper".
            List<Long> employeeIds = entryEntity.stream().map(entry -> entry.getLong("workexpierence.employee.id"))
                    .collect(Collectors.toList());
            employeeShowParam.getListFilterParameter().getQFilters().add(new QFilter("id", "not in", employeeIds));
            this.getView().showForm(employeeShowParam);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ( "close_addper".equals(actionId)) {
            // Return data is null when the picker closes without a selection, and then nothing is
            // added.
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            if (selectedRows != null) {
                List<Long> employeeIds = selectedRows.stream().map(selectRow -> (Long)selectRow.getPrimaryKeyValue())
                        .collect(Collectors.toList());
                int entryRowCount = this.getModel().getEntryRowCount("entryentity");
                entryAssignment(employeeIds, entryRowCount);
            }

        }
    }

    /**
     * Appends one row per employee with a primary position record found and fills them from index
     * entryRows onward, so callers must pass the current row count. For example, with 2 existing
     * rows and ids 7, 8, 9 where only 7 and 9 have records, 2 rows are created and filled at
     * indices 2 and 3.
     */
    public void entryAssignment(List<Long> employeeIds, int entryRows) {
        // 查询人员信息
        DynamicObject[] employeeDos = IEmployeeWrapperService.getInstance()
                .queryEmployeesByIds(employeeIds, null);
        // 查询主任职经历
        List<Long> assignmentIds = Arrays
                .stream(employeeDos).map(emp -> emp.getLong("assignment.id")).collect(Collectors.toList());
        DynamicObject[] empList = IEmpposorgrelWrapperService.getInstance().queryPrimaryEmpPosOrgRelByAssignmentIds(assignmentIds);
        // No primary records means no rows are created and nothing else is queried.
        if (empList.length == 0) {
            return;
        } else {
            // Keyed by employee id, keeping the first record when an employee has several.
            Map<Long, DynamicObject> empMap = Arrays.stream(empList)
                    .collect(Collectors.toMap(obj -> obj.getLong("employee.id"), Function.identity(), (v1, v2) -> v1));
            // 查询是否干部信息
            DynamicObject[] cadreInfos = CadreInfoConsumerHelper.getCadreByEmployeeIdsEffect(employeeIds);
            // Cadre category names per employee, also keeping the first record on duplicates.
            Map<Long, String> cadreInfoMap = Arrays.stream(cadreInfos)
                    .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("employee.id"),
                            dynamicObject -> dynamicObject.getString("cadrecategory.name"), (v1, v2) -> v1));
            // Rows are created before any setValue call because values are addressed by row index.
            this.getView().getModel().batchCreateNewEntryRow("entryentity", empMap.size());
            List<Long> manageOrgInfos =
                    MANAGE_ORG_APPLICATION_SERVICE.getUsableManageOrgInfo("1", "soefam_filperlist");
            // 查询人员类别
            DynamicObject[] empCadres = IEmpCadreWrapperService.getInstance().batchQueryValidCadreInfoByEmpIds(employeeIds);
            Map<Long, String> empCadreMap = Arrays.stream(empCadres)
                    .collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("employee.id"),
                            dynamicObject -> dynamicObject.getString("cadretype.name"), (v1, v2) -> v1));
            int num = entryRows;
            for (Long employeeId : employeeIds) {
                DynamicObject empObj = empMap.get(employeeId);
                if (empObj == null) {
                    continue;
                }
                this.getView().getModel().setValue("workexpierence", empObj, num);
                // The manage org is prefilled only when exactly one is usable; otherwise the user
                // picks it and sihc_precheck checks it.
                if(manageOrgInfos.size() == 1) {
                    this.getView().getModel().setValue("manageorg", manageOrgInfos.get(0), num);
                }
                // 人员类别：优先取干部信息中的干部类别，没有时取人员干部类型
                String cadreCategory = cadreInfoMap.get(employeeId);
                if (HRStringUtils.isEmpty(cadreCategory)) {
                    cadreCategory = empCadreMap.get(employeeId);
                }
                // Stays empty when neither the cadre information nor the cadre type has a value
                // for the employee.
                this.getModel().setValue("cadrecategory", cadreCategory, num);
                // The index advances only for filled rows, so skipped employees leave no gaps
                // between the filled rows.
                num += 1;
            }
        }
    }
}
