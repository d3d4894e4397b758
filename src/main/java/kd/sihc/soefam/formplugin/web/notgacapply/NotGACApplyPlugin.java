/*
 * Form plugin for the not-going-abroad application bill. It reacts to the field chain employee →
 * businesstype → idno/certrecmethod. Each change fills in or clears dependent fields, mostly
 * through FAApplicationService and ForApplyFormService. beforeBindData sets up panels, buttons,
 * the default business type and the lend-card flag. beforeClosed clears business-changed flags on
 * system-filled fields, which keeps them from counting as user edits. It also recycles an unused
 * bill number. Save, submit and submiteffect first run setMulConcertType, and later operations are
 * handed to a shared after-operation handler.
 */
package kd.sihc.soefam.formplugin.web.notgacapply;

import java.util.EventObject;
import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.AttachmentMarkEvent;
import kd.bos.form.control.events.AttachmentMarkListener;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soefam.business.formservice.CodeRuleService;
import kd.sihc.soefam.business.formservice.ForApplyFormService;
import kd.sihc.soefam.business.formservice.faapplication.FAApplicationService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.queryservice.NotGACApplyDomainService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.enums.ForAffProcessStatusEnum;

/**
 * 不出国（境）申请功能 表单插件
 *
 */
public final class NotGACApplyPlugin extends AbstractFormPlugin
        implements CellClickListener, TabSelectListener, UploadListener, AttachmentMarkListener {

    /**
     * The service instances are resolved once per class and shared by every form instance.
     */
    private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE = ServiceFactory.getService(FaApplyQueryService.class);
    private static final ForApplyFormService FOR_APPLY_FORM_SERVICE = ServiceFactory.getService(ForApplyFormService.class);
    /**
     * Properties whose business-changed flag is cleared on close. Names missing from the entity
     * type are skipped by the isEmpty check in beforeClosed.
     */
    public static final String[] UN_CHANGED_PROPS = {"name", "number", "gender", "birthday", "politicalstatus",
            "nativeplace", "company", "adminorg", "position", "admorg", "employee.globalperson.id",
            "filpermanage", "recpersontype", "employee",
            "filpermanage_id", "recpersontype_id", "company_id",
            "adminorg_id", "position_id", "job_id", "admorg_id"};
    /**
     * Extra properties cleared on close, but only when businesstype is 1.
     */
    public static final String[] UN_CHANGED_FIELD = {"visaprocessentity", "abrreasonprivate",
            "concerttype", "planlenddate", "planreturndate"};

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Cell clicks on the material grid are routed to cellClick. Clicks on viewinstruction go
        // to click, and tab switches go to tabSelected.
        EntryGrid entryGrid = this.getView().getControl("famaterialentity");
        entryGrid.addCellClickListener(this);
        this.addClickListeners("viewinstruction");
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        BillShowParameter formShowParameter = (BillShowParameter)args.getFormShowParameter();
        // A new bill has no pk id, so it keeps the default caption. An opened bill gets the
        // employee's name in its caption, unless the bill lookup returns null.
        if (formShowParameter.getPkId() != null) {
            Long pkId = Long.valueOf(formShowParameter.getPkId().toString());
            DynamicObject notGACApplyBill = NotGACApplyDomainService.getNotGACApplyBill(pkId);
            if (notGACApplyBill != null) {
                String personName = notGACApplyBill.getString("employee.name");
                formShowParameter.setCaption(ResManager.loadKDString("不出国（境）申请-%s", "NotGACApplyPlugin_0",
                    "sihc-soefam-formplugin", personName));
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // Every flag is cleared before the close check reads the model. The flags are then written
        // back through updateCache.
        evt.setSkipNoField(true);
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        for (String unChangedProp : UN_CHANGED_PROPS) {
            IDataEntityProperty iDataEntityProperty = properties.get(unChangedProp);
            if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }
        // Every property of every visaprocessentity row is marked unchanged, so no edit in that
        // entry counts on close.
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("visaprocessentity");
        for (DynamicObject entry : entryEntity) {
            DataEntityState entryState = entry.getDataEntityState();
            DataEntityPropertyCollection entryProperties = entry.getDataEntityType().getProperties();
            for (IDataEntityProperty iDataEntityProperty : entryProperties) {
                if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                    entryState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
                }
            }
        }
        String businessType = dataEntity.getString("businesstype");
        // For businesstype 1, the extra fields are cleared and the whole model is marked
        // unchanged. For businesstype 0, only idno is cleared. Any other value clears neither.
        if (("1").equals(businessType)) {
            for (String unChangedProp : UN_CHANGED_FIELD) {
                IDataEntityProperty iDataEntityProperty = properties.get(unChangedProp);
                if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                    dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
                }
            }
            getModel().setDataChanged(false);
        } else if (("0").equals(businessType)) {
            IDataEntityProperty iDataEntityProperty = properties.get("idno");
            if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }
        this.getModel().updateCache();
        // 若单据编号未被使用则回收编号
        DynamicObject faBill = FA_APPLY_QUERY_SERVICE.getFaBillByBillNo((String)this.getModel().getValue("billno"));
        if (faBill == null) {
            CodeRuleService.recycleNumber("soefam_notgacapply", (String)this.getModel().getValue("billno"));
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        FAApplicationService.tabSelectedHandle(tabSelectEvent, getView());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        // Picking an employee runs this sequence: clear old values, reject a duplicate applicant,
        // copy personal data and the material list, set business type 1, then update the visa
        // entry and the lend-card flag.
        if ("employee".equals(name)) {
            DynamicObject employee = (DynamicObject)this.getModel().getValue("employee");
            if (employee == null) {
                return;
            }
            // 若之前选择过人员，重置相关字段。若空值则不重置
            FAApplicationService.clearFieldValue(this.getView(),
                this.getView().getModel().getDataEntity().getString("applyformtype"));

            // The lookup takes the employee id, the form's applyformtype and this bill's own id. A
            // non-null result is an existing application by the same person.
            DynamicObject sameApplicantBill = FA_APPLY_QUERY_SERVICE.isExistSameApplicant(employee.getLong(
                "id"), (String)getModel().getValue("applyformtype"),
                    (Long)getModel().getValue("id"));
            if (sameApplicantBill != null) {
                getView().showErrorNotification(

                    ResManager.loadKDString("%1$s当前已有进行中的不出国（境）申请单“%2$s”，不能再次发起申请。",
                        "NotGACApplyPlugin_1", "sihc-soefam-formplugin", employee.getString("name"),
                        sameApplicantBill.getString("billno")));
                // Clearing the employee raises this event again with a null value, which returns
                // at the null check above.
                getModel().setValue("employee", null);
                return;
            }

            // 个人基础信息带入
            FAApplicationService.personInfoAssignment(employee, getView());

            // 申领个人信息带入
            FAApplicationService.personBaseInfoAssignment(getView(), employee);

            // 材料目录带入
            FAApplicationService.faMaterialAssignment(getView(), "2");
            // 选择人员带出证件号码
            if (("1").equals(this.getModel().getValue("businesstype"))) {
                // This call runs here only when businesstype is already 1. From any other value,
                // setting 1 below takes the businesstype branch, which calls dealIdNo as well.
                FOR_APPLY_FORM_SERVICE.dealIdNo(this.getView());
            }
            // 设置业务类型
            getModel().setValue("businesstype", "1");
            // 处理备案证件类型与其他分录
            FOR_APPLY_FORM_SERVICE.dealVisaEntity(this.getView());
            // 判断是否可以申请证件保管
            FAApplicationService.setIsLendCard(getView());
        } else if ("businesstype".equals(name)) {
            // 处理备案证件类型与其他分录
            if (("1").equals(getModel().getValue("businesstype"))) {
                // The visa entry and idno are rebuilt only for business type 1. The mailing
                // address and apply reason are cleared for every business type change.
                FOR_APPLY_FORM_SERVICE.dealVisaEntity(this.getView());
                // 选择人员带出证件号码
                FOR_APPLY_FORM_SERVICE.dealIdNo(this.getView());
                // 判断是否可以申请证件保管
                FAApplicationService.setIsLendCard(getView());
            }
            // 清空邮寄地址与申请原因
            this.getView().getModel().setValue("mailaddress", null);
            this.getView().getModel().setValue("applyreason", null);
            // certrecmethod is reset to 0 only when filpermanage holds a value.
            if ((this.getModel().getValue("filpermanage") != null)) {
                this.getView().getModel().setValue("certrecmethod", "0");
            }
        } else if ("idno".equals(name)) {
            String idNo = (String)this.getModel().getValue("idno");
            if (!StringUtils.isBlank(idNo)) {
                // A blank idno skips validation, so clearing the field never raises an error.
                FOR_APPLY_FORM_SERVICE.validNumber(this.getView(), idNo);
            }
        } else if ("certrecmethod".equals(name)) {
            // 选择邮寄，带出人员信息
            if (("1").equals(this.getView().getModel().getValue("certrecmethod"))) {
                // Method 1 fills contact details from the chosen employee. Any other method clears
                // country, address, recipient and telephone.
                DynamicObject employee = (DynamicObject)this.getModel().getValue("employee");
                FAApplicationService.setContactInfo(this.getView(), employee);
            } else {
                this.getView().getModel().setValue("country", null);
                this.getView().getModel().setValue("mailaddress", null);
                this.getView().getModel().setValue("recipient", null);
                this.getView().getModel().setValue("telephone", null);
            }
            // subrecipient is kept only for method 2 and cleared for every other method.
            if (!("2").equals(this.getView().getModel().getValue("certrecmethod"))) {
                this.getView().getModel().setValue("subrecipient", null);
            }
        } else if ("applylend".equals(name) || "ischecked".equals(name)) {
            // Changing applylend or ischecked reevaluates whether the card can be lent.
            FAApplicationService.setIsLendCard(this.getView());
        }
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        Container baseInfo = this.getControl("fs_baseinfo");
        // The base-info panel is expanded only when a new bill is being created. It is collapsed
        // for viewing or editing.
        baseInfo.setCollapse(!OperationStatus.ADDNEW.equals(status));
        DynamicObject employee = getModel().getDataEntity().getDynamicObject("employee");
        if (employee != null) {
            FAApplicationService.personBaseInfoAssignment(this.getView(), employee);
        }
        // 样例附件添加下载
        FAApplicationService.faMaterialDownload(this.getView());
        FAApplicationService.setTabVisible(this.getView());
        Object processStatus = getModel().getValue("processstatus");
        if(processStatus != null){
            // The submit button is hidden when the process status equals the STATUS_TERM key. A
            // null status leaves the button as it is.
            getView().setVisible(!ForAffProcessStatusEnum.STATUS_TERM.getKey().equals(processStatus.toString()),
                    "bar_submit");
        }
        EntryGrid fAMaterialEntity = getView().getControl("famaterialentity");
        // The template column is fixed in place, but only if the grid control exists.
        Optional.ofNullable(fAMaterialEntity).ifPresent(entryGrid -> {
            entryGrid.setColumnProperty("famaterialtpl", "isFixed", Boolean.TRUE);
        });
        // 存在 businessKey 参数时隐藏状态标签
        String bizKey = getView().getFormShowParameter().getCustomParam("businessKey");
        // Any businessKey parameter, whatever its value, hides the apply type and the four status
        // labels.
        if (bizKey != null) {
            getView().setVisible(false,
                "applytype", "tosubmitlab", "completelab",
                    "inapprovallab", "terminationlab");
        }
        // 新增时设置业务类型
        long pkId = getModel().getDataEntity().getLong("id");
        // An id of 0 means the bill has not been saved yet, so its business type defaults to 1.
        if (pkId == 0) {
            getModel().setValue("businesstype", "1");
        }
        // 判断是否可以申请证件保管
        FAApplicationService.setIsLendCard(getView());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        FAApplicationService.clickHandle(evt, getView());
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // After the terProcess child form closes, the bill is reloaded so it shows the new process
        // state.
        if ("terProcess".equals(actionId)) {
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
        FAApplicationService.downFAMaterial(cellClickEvent, getView());
    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        // setMulConcertType runs before save, submit and submiteffect. Other operations pass
        // through untouched.
        switch (operate.getOperateKey()) {
            case "save":
            case "submit":
            case "submiteffect":
                FAApplicationService.setMulConcertType(getView());
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // The plugin itself is passed along so the shared handler can act on this form after any
        // operation.
        FAApplicationService.afterDoOperationFormHandle(afterDoOperationEventArgs, getView(), this);
    }

    @Override
    public void remove(UploadEvent evt) {
        UploadListener.super.remove(evt);
    }

    @Override
    public void afterRemove(UploadEvent evt) {
        UploadListener.super.afterRemove(evt);
    }

    @Override
    public void mark(AttachmentMarkEvent evt) {
        AttachmentMarkListener.super.mark(evt);
    }

}
