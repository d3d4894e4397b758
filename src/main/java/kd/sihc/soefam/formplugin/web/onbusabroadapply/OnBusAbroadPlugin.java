/*
 * Form plugin for an abroad business application that keeps the visitor count, visit days and
 * layout in step with the bill's data. Internal visitors are picked in an employee list opened by
 * btn_sysin, and the selection comes back through closedCallBack under the id close_addper. Row
 * deletion goes through a confirm box whose callback id equals the button key; confirmCallBack
 * then invokes indeleteentry or outdeleteentry, and afterDoOperation recounts and refreshes.
 * Unsubmit and termination are blocked while the paired entity holds a modify lock. beforeClosed
 * clears the changed flags on values the form fills itself.
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soefam.business.application.service.faapply.FaapplyApplicationService;
import kd.sihc.soefam.business.application.service.lock.LockApplicationService;
import kd.sihc.soefam.business.formservice.OnBusAbroadFormService;
import kd.sihc.soefam.business.formservice.faapplication.FAApplicationService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.faapply.FaApplyConstants;
import kd.sihc.soefam.common.enums.ForAffProcessStatusEnum;

/**
 * @Description 出国（境）业务申请表单插件
 */
public final class OnBusAbroadPlugin extends AbstractFormPlugin implements CellClickListener, TabSelectListener, FaApplyConstants {

    /**
     * Created once when the class loads and shared by every instance of this plugin. The layout,
     * title and row-filling helpers below all go through it.
     */
    private static final OnBusAbroadFormService ON_BUS_ABROAD_FORM_SERVICE = ServiceFactory.getService(OnBusAbroadFormService.class);

    /**
     * Property names on each vispersonentity row whose changed flag beforeClosed clears. Add a key
     * here to exclude another row field from that check.
     */
    public static final String[] UN_CHANGED_PROPS = {"visemployee_id"};

    /**
     * Routes cell clicks on the material grid to cellClick, the four button keys to click, and tab
     * switches in both tab containers to tabSelected. Without this wiring those handlers never
     * fire.
     */
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        EntryGrid entryGrid = this.getView().getControl(FA_MATERIAL_ENTITY);
        entryGrid.addCellClickListener(this);
        addClickListeners("btn_sysin", "viewinstruction", "sysindel", "sysoutdel");
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
        Tab audTab = this.getControl("audtabap");
        audTab.addTabSelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        BillShowParameter formShowParameter = (BillShowParameter) args.getFormShowParameter();
        // Only an existing bill has a primary key, so a new bill keeps its default title. The key
        // is read through toString, so any key whose text is a decimal number is accepted.
        if (formShowParameter.getPkId() != null) {
            Long pkId = Long.valueOf(formShowParameter.getPkId().toString());
            ON_BUS_ABROAD_FORM_SERVICE.setBillTitle(formShowParameter, pkId);
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        OperationStatus status = getView().getFormShowParameter().getStatus();

        Container baseInfo = this.getControl("applicantinfo");
        // The applicant section opens expanded only when the form is in add-new status; viewing or
        // editing starts with it collapsed.
        baseInfo.setCollapse(!OperationStatus.ADDNEW.equals(status));
        Object org = getView().getModel().getDataEntity().get("org");
        // With an org set, the content area is shown. Without one, only the placeholder area is
        // shown, so exactly one of the two is visible.
        if (org != null) {
            getView().setVisible(Boolean.TRUE, "contentflex");
            getView().setVisible(Boolean.FALSE, "placeholderflex");
        } else {
            getView().setVisible(Boolean.TRUE, "placeholderflex");
            getView().setVisible(Boolean.FALSE, "contentflex");
        }
        ON_BUS_ABROAD_FORM_SERVICE.setAccPerFlexVis(getView());
        FAApplicationService.setOnBusTabVisible(this.getView());
        Object processStatus = this.getModel().getValue("processstatus");
        // The submit bar item is hidden when the process status equals the termination key. When
        // the status is null, its visibility is left untouched.
        if(processStatus != null){
            getView().setVisible(!ForAffProcessStatusEnum.STATUS_TERM.getKey().equals(processStatus.toString()),"bar_submit");
        }
        // Material rows are assigned only for a new bill; an existing bill keeps the rows it was
        // saved with.
        if (OperationStatus.ADDNEW.equals(status)) {
            FAApplicationService.faMaterialAssignment(this.getView(), "0");
        }

        FAApplicationService.faMaterialDownload(this.getView());
        EntryGrid fAMaterialEntity = this.getView().getControl(FA_MATERIAL_ENTITY);
        // Optional skips the column setting when the layout has no famaterialentity grid.
        Optional.ofNullable(fAMaterialEntity).ifPresent(entryGrid -> {
            entryGrid.setColumnProperty("famaterialtpl", "isFixed", true);
        });
        // Both fields are computed, visitcounum by setVisitCouNum and visitdays by
        // propertyChanged, so the user cannot type into them.
        getView().setEnable(Boolean.FALSE, "visitcounum", "visitdays");
        // Recounting at bind time makes the shown count match the rows just loaded.
        setVisitCouNum();
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String tabKey = tabSelectEvent.getTabKey();
        // Only the delete button of the visible visitor tab is shown, so sysindel never acts on
        // hidden outside rows and sysoutdel never acts on hidden inside rows.
        if ("intabpage".equals(tabKey)) {
            this.getView().setVisible(Boolean.TRUE, "sysindel");
            this.getView().setVisible(Boolean.FALSE, "sysoutdel");
        } else if ("outtabpage".equals(tabKey)) {
            this.getView().setVisible(Boolean.TRUE, "sysoutdel");
            this.getView().setVisible(Boolean.FALSE, "sysindel");
        } else if ("approvaltab".equals(tabKey)) {
            this.getView().updateView("approvaltab");
        } else if ("insighttab".equals(tabKey)) {
            OnBusAbroadFormService onBusAbroadFormService = new OnBusAbroadFormService();
            // The insight page is built from the current bill's id, so it shows this bill's data
            // each time the tab is chosen.
            FormShowParameter formShowParameter = onBusAbroadFormService.buildOnBusLayout("insighttab",
                    Long.parseLong(this.getModel().getValue("id").toString()));
            this.getView().showForm(formShowParameter);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String itemKey = source.getKey();

        if ("btn_sysin".equals(itemKey)) {
            // The inside tab is activated before the picker opens, so the rows added on return are
            // in view.
            Tab tabAp = this.getView().getControl("tabap");
            if (null != tabAp) {
                tabAp.activeTab("intabpage");
            }
            // The whole bill, entry rows included, is handed over to build the employee picker.
            // Its close callback id must match the close_addper case in closedCallBack.
            DynamicObject dataEntity = this.getView().getModel().getDataEntity(true);
            ListShowParameter employeeShowParam = ON_BUS_ABROAD_FORM_SERVICE.getEmployeeShowParam(dataEntity, new CloseCallBack(this, "close_addper"));
            this.getView().showForm(employeeShowParam);
        } else if ("viewinstruction".equals(itemKey)) {
            FAApplicationService.clickHandle(evt, this.getView());
        } else if ("sysindel".equals(itemKey)) {
            // Each delete button only opens a confirm prompt for its own grid. Nothing is deleted
            // until confirmCallBack receives Yes.
            showConfirmPrompt(VIS_PERSON_ENTITY, "sysindel");
        } else if ("sysoutdel".equals(itemKey)) {
            showConfirmPrompt("outentryentity", "sysoutdel");
        }
    }

    /**
     * 弹窗回调
     *
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        switch (actionId) {
            case "close_addper":
                // 返回数据进行增加
                if (returnData != null) {
                    ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
                    // Each selected row's primary key is cast to Long. The picker is expected to
                    // return Long keys.
                    List<Long> employeeIds = selectedRows.stream().map(selectRow ->
                            (Long) selectRow.getPrimaryKeyValue()).collect(Collectors.toList());
                    // An empty selection ends here, with no rows added and no recount.
                    if (employeeIds.size() == 0) {
                        return;
                    }
                    FaapplyApplicationService faapplyApplicationService = new FaapplyApplicationService();
                    DynamicObject dataEntity = this.getView().getModel().getDataEntity();
                    String message = faapplyApplicationService.isExistOnBusAbrApplicant(employeeIds, dataEntity.getString("applyformtype"), dataEntity.getLong("id"));
                    // The duplicate-applicant message is only a notification; the chosen employees
                    // are still written into the rows below.
                    if (message != null) {
                        this.getView().showErrorNotification(message);
                    }
                    // Row filling comes first, then flex visibility, the tab refresh and the
                    // recount, so each later step sees the new rows.
                    ON_BUS_ABROAD_FORM_SERVICE.setInSysPersonEntity(employeeIds, this.getView());
                    ON_BUS_ABROAD_FORM_SERVICE.setAccPerFlexVis(getView());
                    this.getView().updateView("tabap");
                    setVisitCouNum();
                }
                break;
            // The termination popup's close refreshes the bill so the status changed there shows
            // at once.
            case "terProcess":
                this.getView().invokeOperation("refresh");
                break;
            default:
                break;
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        final String entityId = this.getView().getEntityId();
        // The count is refreshed before save and submit run, so the stored visitcounum matches the
        // rows at that moment.
        if("save".equals(operateKey)||"submit".equals(operateKey)){
            setVisitCouNum();
        }else if ("unsubmit".equals(operateKey) || "donothing_termination".equals(operateKey)) {
            setMutex(args, entityId);
        }
    }

    /**
     * The visitor count is every internal row plus each outside row that has a name. For example,
     * 2 internal rows and 3 outside rows, one with an empty outname, give 2 + 2 = 4.
     */
    private void setVisitCouNum() {
        DynamicObjectCollection inDynObjColl = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection(VIS_PERSON_ENTITY);
        DynamicObjectCollection outDynObjColl = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("outentryentity");
        int num = 0;
        for (DynamicObject dynamicObject : outDynObjColl) {
            // A row counts when outname is neither null nor the empty string; any other text
            // counts, even whitespace.
            if (dynamicObject.get("outname") != null && !"".equals(dynamicObject.get("outname"))) {
                num++;
            }
        }
        this.getView().getModel().setValue("visitcounum", inDynObjColl.size() + num);
    }

    private void setMutex(BeforeDoOperationEventArgs args, String entityId) {
        DynamicObject[] mutexDys;
        // The lock is checked on the paired entity, the same pairing the list plugin uses. A
        // soefam_onbusabroad bill checks soefam_onbusabroad_self, and any other entity checks
        // soefam_onbusabroad.
        if ("soefam_onbusabroad".equals(entityId)) {
            mutexDys = LockApplicationService.checkHasMutex("soefam_onbusabroad_self", Collections.singletonList(getModel().getDataEntity().getPkValue()), "modify");
        } else {
            mutexDys = LockApplicationService.checkHasMutex("soefam_onbusabroad", Collections.singletonList(getModel().getDataEntity().getPkValue()), "modify");
        }
        mutexMessage(args, mutexDys);
    }

    /**
     * Uses the same message and resource key as the list plugin, so both show one shared text.
     * Cancelling here stops the pending operation.
     */
    public void mutexMessage(BeforeDoOperationEventArgs args, DynamicObject[] mutexDys) {
        if (mutexDys != null && mutexDys.length != 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("%s正在PC端编辑该记录，请稍后再试。", "OnBusAbroadListPlugin_0", "sihc-soefam-formplugin", mutexDys[0].getString("user.name")));
            args.setCancel(true);

        }
    }

    /**
     * 表单操作后事件
     *
     * @param afterDoOperationEventArgs 操作事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Every successful operation triggers a refresh before the per-key follow-up below, except
        // the entry operations handled in the switch, whose rows are not stored yet.
        if (operationResult != null && operationResult.isSuccess()
                && !Arrays.asList("indeleteentry", "newentry", "outdeleteentry").contains(operateKey)) {
            this.getView().invokeOperation("refresh");
        }
        switch (operateKey) {
            case "indeleteentry":
                ON_BUS_ABROAD_FORM_SERVICE.setAccPerFlexVis(getView());
                this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "OnBusAbroadPlugin_3", "sihc-soefam-formplugin"));
                setVisitCouNum();
                break;
            // After a new row is added, the outside-visitor tab is made active before the recount.
            case "newentry":
                ON_BUS_ABROAD_FORM_SERVICE.setAccPerFlexVis(getView());
                setSysOutTab();
                setVisitCouNum();
                break;
            case "outdeleteentry":
                ON_BUS_ABROAD_FORM_SERVICE.setAccPerFlexVis(getView());
                setSysOutTab();
                this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "OnBusAbroadPlugin_3", "sihc-soefam-formplugin"));
                setVisitCouNum();
                break;
            // A successful termination opens the termination popup; its close comes back to
            // closedCallBack under terProcess.
            case "donothing_termination":
                FAApplicationService.afterDoOperationFormHandle(afterDoOperationEventArgs, getView(), this);
                break;

            default:
                break;
        }
    }

    /**
     * 删除人员的确认弹框回调
     *
     * @param messageBoxClosedEvent
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only Yes runs the delete. No, or closing the box, leaves the rows unchanged.
        if ("sysindel".equals(callBackId) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            this.getView().invokeOperation("indeleteentry");
        } else if ("sysoutdel".equals(callBackId) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            this.getView().invokeOperation("outdeleteentry");
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // The three blocks below mark properties as not changed by the user, so values filled by
        // the form itself are not counted when the page checks for unsaved edits on close.
        evt.setSkipNoField(true);

        //访问人次
        DynamicObject dataEntityBase = this.getModel().getDataEntity(true);
        DataEntityState dataEntityStateBase = dataEntityBase.getDataEntityState();
        DataEntityPropertyCollection propertiesBase = dataEntityBase.getDataEntityType().getProperties();
        IDataEntityProperty iDataEntityPropertyBase = propertiesBase.get("visitcounum");
        // When the entity type has no visitcounum property, the lookup gives nothing and the step
        // is skipped.
        if(!HRObjectUtils.isEmpty(iDataEntityPropertyBase)){
            dataEntityStateBase.setBizChanged(iDataEntityPropertyBase.getOrdinal(), false);
        }

        //内邀人员
        DynamicObjectCollection dataEntityColl = this.getModel().getDataEntity(true).getDynamicObjectCollection(VIS_PERSON_ENTITY);
        for (DynamicObject dataEntity : dataEntityColl) {
            DataEntityState dataEntityState = dataEntity.getDataEntityState();
            DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
            // Runs for every inside-visitor row and every key in UN_CHANGED_PROPS; a row without
            // that property is left alone.
            for (String unChangedProp : UN_CHANGED_PROPS) {
                IDataEntityProperty iDataEntityProperty = properties.get(unChangedProp);
                if(!HRObjectUtils.isEmpty(iDataEntityProperty)){
                    dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
                }
            }
        }

        //材料模板
        DynamicObjectCollection dataFaColl = this.getModel().getDataEntity(true).getDynamicObjectCollection(FA_MATERIAL_ENTITY);
        for (DynamicObject dataFaEntity : dataFaColl) {
            DataEntityState dataEntityState = dataFaEntity.getDataEntityState();
            DataEntityPropertyCollection properties = dataFaEntity.getDataEntityType().getProperties();
            // Only famaterialtpl_id is cleared on each material row, since material templates are
            // assigned by the form in beforeBindData.
            IDataEntityProperty iDataEntityProperty = properties.get("famaterialtpl_id");
            if(!HRObjectUtils.isEmpty(iDataEntityProperty)){
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }
        // 更新缓存
        this.getModel().updateCache();
    }

    /**
     * 附件下载事件
     *
     * @param cellClickEvent
     */
    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
        // Every cell click on the material grid is passed on with the view; the service decides
        // what, if anything, to download.
        FAApplicationService.downFAMaterial(cellClickEvent, this.getView());
    }

    /**
     * Double clicks on the material grid take no action.
     */
    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {
    }

    /**
     * 是否删除
     */
    private void showConfirmPrompt(String entityId, String closeSign) {
        // The wording follows the number of selected rows: one row gets the single-record text,
        // and several get the count filled in, e.g. 3. With no rows selected, only a tip is shown
        // and no confirm box opens, so no delete can follow.
        EntryGrid entryGrid = this.getControl(entityId);
        int[] selectRows = entryGrid.getSelectRows();
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(closeSign, this);
        if (selectRows.length == 1) {
            getView().showConfirm(ResManager.loadKDString("删除该记录后，将无法恢复，确定删除？", "OnBusAbroadPlugin_0", "sihc-soefam-formplugin"), MessageBoxOptions.YesNo, ConfirmTypes.Delete, confirmCallBacks);
        } else if (selectRows.length > 1) {
            getView().showConfirm(ResManager.loadKDString("删除选中的%s条记录后将无法恢复，确定删除？", "OnBusAbroadPlugin_1", "sihc-soefam-formplugin", selectRows.length), MessageBoxOptions.YesNo, ConfirmTypes.Delete, confirmCallBacks);
        } else {
            getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据。", "OnBusAbroadPlugin_4", "sihc-soefam-formplugin"));
        }
    }

    /**
     * 选中系统外邀人员的tab
     */
    private void setSysOutTab() {
        // Guarded so a layout without tabap does nothing.
        Tab tab = this.getControl("tabap");
        if (null != tab) {
            tab.activeTab("outtabpage");
        }
    }

    /**
     * 自动改变访问天数
     * @param e
     */
    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        super.propertyChanged(e);
        String fieldKey = e.getProperty().getName();
        // Only changes to the two plan dates recalculate. When either date is empty, visitdays
        // keeps its previous value.
        if (StringUtils.equals("planleavedate", fieldKey)||StringUtils.equals("planbackdate", fieldKey)) {

            Object planLeaveDate = this.getView().getModel().getValue("planleavedate");
            Object planBackDate = this.getView().getModel().getValue("planbackdate");
            if (planLeaveDate != null && planBackDate != null) {
                //开始时间
                long leaveDate = ((Date) planLeaveDate).getTime();

                //结束时间
                long backDate = ((Date) planBackDate).getTime();
                //访问天数
                long planNum = backDate - leaveDate;

                // The day count is inclusive. Dates 2 days apart at the same time of day give
                // 172800000 ms / 86400000 + 1 = 3. Integer division truncates toward zero, so a
                // return half a day before leaving still gives 0 + 1 = 1.
                planNum = planNum / 24 / 60 / 60 / 1000 + 1;
                // A return date a full day or more before leaving gives 0 or less, which is
                // clamped to 0. For example, 3 days back gives -3 + 1 = -2, which becomes 0.
                if (planNum < 0) {
                    planNum = 0;
                }
                this.getView().getModel().setValue("visitdays", planNum);
            }

        }
    }

}
