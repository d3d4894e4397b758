/*
 * Drives the self-service application form. On a new form it resolves the current user's employee
 * and primary position relation, sets org from the HR business unit found for that relation's
 * admin org, adds the applicant to the in-system person entry and assigns a generated bill number.
 * The employee id is kept in the page cache under a key built from the current user id, and the
 * entry delete button reads it to keep the applicant's row. Save and submit redraw a number
 * already held by another bill, and closing recycles a number that no saved bill carries.
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.infrastructure.client.IEmpposorgrelWrapperService;
import kd.sihc.soebs.common.constants.rpc.HRCSRpcConstants;
import kd.sihc.soefam.business.application.external.hrmp.HrmpExternalService;
import kd.sihc.soefam.business.formservice.CodeRuleService;
import kd.sihc.soefam.business.formservice.OnBusAbroadFormService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.formplugin.web.manageorg.ManageOrgFilterListPlugin;

/**
 * <p>
 * 因公出国（境）申请单自助单据插件
 *
 */
public final class OnBusAbroadSelfPlugin extends AbstractFormPlugin implements RowClickEventListener {

    private static final Log LOG = LogFactory.getLog(ManageOrgFilterListPlugin.class);

    private static final String HR_ADMIN_ORG_ID = "adminorg_id";
    /**
     * Page cache key prefix. The current user id is appended, and the stored value is the employee
     * id as a string.
     */
    private static final String CACHE_CURRENT_USER_DMP_ID = "CACHE_CURRENT_USER_DMP_ID:";

    private static final OnBusAbroadFormService ON_BUS_ABROAD_FORM_SERVICE = ServiceFactory.getService(OnBusAbroadFormService.class);
    private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE = new FaApplyQueryService();

    /**
     * Properties whose edits are not counted as business changes when the form closes.
     */
    public static final String[] UN_CHANGED_PROPS = {"billno"};

    /**
     * 注册监听事件
     *
     * @param evt
     */
    @Override
    public void registerListener(EventObject evt) {
        // Only the entry delete button gets a click listener, so beforeClick reacts to it alone.
        super.registerListener(evt);
        // 系内人员删除按钮添加点击监听
        addClickListeners("sysindel");

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        OperationStatus status = getView().getFormShowParameter().getStatus();
        if (OperationStatus.ADDNEW.equals(status)) {
            // A null return (no employee or no primary relation) skips adding the applicant.
            Long employeeId = initOrg();
            // 赋值当前申请人
            Optional.ofNullable(employeeId)
                    .ifPresent(id -> ON_BUS_ABROAD_FORM_SERVICE.setInSysPersonEntity(Collections.singletonList(id), getView()));
        }

    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        OperationStatus status = getView().getFormShowParameter().getStatus();
        // Only new forms get a number here, drawn from the soefam_onbusabroad coding rule.
        if (OperationStatus.ADDNEW.equals(status)) {
            // 获取编号并赋值
            String codeRuleStr = CodeRuleService.generateNumber("soefam_onbusabroad");
            getView().getModel().setValue("billno", codeRuleStr);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Runs on every bind, not only for new forms, so the cached employee id is set each time
        // the form is shown; org is set on a new form only. The return value is ignored here.
        initOrg();
    }

    /**
     * Goes from user to employee, to assignment ids, to primary position relations, and uses only
     * the first relation. It returns null when a lookup finds nothing, and otherwise the employee
     * id, after setting org on a new form when that relation has an admin org.
     */
    private Long initOrg() {
        // 初始化申请人所属组织信息
        DynamicObject employeeDo = IEmployeeWrapperService.getInstance().queryEmployeeByUser(RequestContext.get().getCurrUserId());
        if (employeeDo == null) {
            LOG.info("OnBusAbroadSelf.initOrg.employee is not exists");
            return null;
        }
        Long employeeId = employeeDo.getLong("id");

        DynamicObject[] employeeDos = IEmployeeWrapperService.getInstance().queryEmployeesByIds(Collections.singletonList(employeeId), null);
        List<Long> assignmentIds = Arrays.stream(employeeDos).map(emp -> emp.getLong("assignment.id")).collect(Collectors.toList());
        DynamicObject[] primaryEmpPosOrgRels = IEmpposorgrelWrapperService.getInstance().queryPrimaryEmpPosOrgRelByAssignmentIds(assignmentIds);
        /* 如果不存在，则直接返回 */
        if (primaryEmpPosOrgRels == null || primaryEmpPosOrgRels.length == 0) {
            LOG.info("OnBusAbroadSelf.initOrg.primaryEmpPosOrgRels is not exists");
            return null;
        }

        // 取第一条主任职关系
        DynamicObject primaryEmpPosOrgRel = primaryEmpPosOrgRels[0];
        // With an admin org id of 0 the org field is left as is, but the employee id is still
        // cached and returned so the applicant row is added and the delete check keeps working.
        if (primaryEmpPosOrgRel.getLong("adminorg.id") == 0) {
            getPageCache().put(CACHE_CURRENT_USER_DMP_ID + RequestContext.get().getCurrUserId(), String.valueOf(employeeId));
            return employeeId;
        }

        Map<Long, Set<Long>> paramMap = new HashMap<>(16);
        LOG.info("OnBusAbroadSelf.initOrg.primaryEmpPosOrgRel.ORG_ID:{}", primaryEmpPosOrgRel.get(HR_ADMIN_ORG_ID));
        paramMap.put((Long) primaryEmpPosOrgRel.get(HR_ADMIN_ORG_ID),
                Collections.singleton(HRCSRpcConstants.BIZ_TYPE));
        List<Map<String, Long>> resultList = HrmpExternalService.getHrBuByBusinessType(paramMap, HRCSRpcConstants.BIZ_OBJ_TYPE);
        // Each result overwrites org, so with several results the last hrBuId wins. An empty list,
        // or a bill that is not new, leaves org unchanged.
        for (Map<String, Long> result : resultList) {
            Long hrBuId = result.get("hrBuId");
            if (OperationStatus.ADDNEW.equals(getView().getFormShowParameter().getStatus())) {
                getView().getModel().setValue("org", hrBuId);
            }
        }
        // 缓存到页面，用于后续判断人员删除权限
        getPageCache().put(CACHE_CURRENT_USER_DMP_ID + RequestContext.get().getCurrUserId(), String.valueOf(employeeId));
        return employeeId;
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        String clickKey = ((Control) evt.getSource()).getKey();
        // This is null when initOrg never cached an employee, and then no row matches in
        // doSysInDel.
        Object currentEmployeeId = getPageCache().get(CACHE_CURRENT_USER_DMP_ID + RequestContext.get().getCurrUserId());
        if ("sysindel".equals(clickKey)) {
            this.doSysInDel(evt, currentEmployeeId);
        }
    }

    /**
     * Cancels the delete click when a selected row of vispersonentity holds the cached employee.
     * For example, with cache value "1001", a selected row whose visemployee.id is 1001 matches.
     * Each matching row shows its own tip.
     */
    private void doSysInDel(BeforeClickEvent evt, Object currentEmployeeId) {
        EntryGrid entryGrid = getControl("vispersonentity");
        // 获取所选行，如果包含申请人则提示删除失败。
        int[] selectRows = entryGrid.getSelectRows();

        DynamicObject[] dataEntitys = entryGrid.getEntryData().getDataEntitys();

        for (int selectRow : selectRows) {
            long employeeId = dataEntitys[selectRow].getLong("visemployee.id");
            if (Long.toString(employeeId).equals(currentEmployeeId)) {
                String userName = dataEntitys[selectRow].getString("visemployee.name");
                this.getView().showTipNotification(ResManager.loadKDString("%s是单据创建人，不可删除。", "OnBusAbroadSelfPlugin_0", "sihc-soefam-formplugin", userName));
                evt.setCancel(true);
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            // 保存时，排除编号重复情况的发生
            DynamicObject applyBill = FA_APPLY_QUERY_SERVICE.getFaBillByBillNo((String) getView().getModel().getValue("billno"));
            Long billId = (Long) getView().getModel().getValue("id");
            // A bill found by this number with a different id means the number is taken, so a new
            // one is set before the operation continues. A match on this bill's own id keeps the
            // number.
            if (applyBill != null && billId != applyBill.getLong("id")) {
                //重新生成编号
                String codeRuleStr = CodeRuleService.generateNumber("soefam_onbusabroad");
                getView().getModel().setValue("billno", codeRuleStr);
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {

        super.beforeClosed(evt);
        // 编号字段不视为业务修改
        DynamicObject dataEntity = getModel().getDataEntity(true);
        // Clearing the biz-changed flag on billno means the number set in beforeBindData alone
        // does not count as a user edit. Names missing from the properties are skipped.
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        for (String unChangedProp : UN_CHANGED_PROPS) {
            IDataEntityProperty iDataEntityProperty = properties.get(unChangedProp);
            if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }


        // 根据编号查询是否存在单据，不存在则回收编号
        DynamicObject faBill = FA_APPLY_QUERY_SERVICE.getFaBillByBillNo((String) getModel().getValue("billno"));
        // No saved bill carries this number, so it is returned to the coding rule for reuse.
        if (faBill == null) {
            CodeRuleService.recycleNumber("soefam_onbusabroad", (String) getModel().getValue("billno"));
        }

    }
}
