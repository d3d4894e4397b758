/*
 * Drives the private-trip-abroad application form. Choosing an employee clears earlier values and
 * rejects the employee if another in-progress application exists; otherwise it fills personal,
 * base and material-list information through FAApplicationService. Changing certrecmethod fills or
 * clears the contact and recipient fields. beforeBindData sets the layout and loads base info and
 * materials, while beforeClosed marks auto-filled fields as unchanged. Tab, click, cell-click and
 * after-operation events are forwarded to FAApplicationService.
 */
package kd.sihc.soefam.formplugin.web.proutbapply;

import java.util.EventObject;
import java.util.Optional;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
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
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soefam.business.formservice.faapplication.FAApplicationService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.queryservice.PROutBApplyDomainService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.enums.ForAffProcessStatusEnum;

/**
 * description: 因私出国（境）申请表单插件
 *
 */
public final class PROutBApplyPlugin extends AbstractFormPlugin implements CellClickListener, TabSelectListener,
        UploadListener, AttachmentMarkListener {

    /**
     * Shared by all instances and obtained once from ServiceFactory when the class loads.
     */
    private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE = ServiceFactory.getService(FaApplyQueryService.class);

    /**
     * Properties whose business-changed flags beforeClosed resets, so changes to them never count
     * as edits when the form closes; names not found on the entity are skipped.
     */
    public static final String[] UN_CHANGED_PROPS = {"name", "number", "gender", "birthday", "politicalstatus", "nativeplace",
            "company", "adminorg", "position", "admorg", "employee.globalperson.id", "filpermanage", "recpersontype",
            "filpermanage_id", "recpersontype_id", "company_id", "adminorg_id", "position_id", "job_id", "admorg_id"};

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // 对分录的相关控件进行注册事件
        EntryGrid entryGrid = this.getView().getControl("famaterialentity");
        entryGrid.addCellClickListener(this);
        this.addClickListeners("viewinstruction");
        Tab tab = getControl("tabap");
        tab.addTabSelectListener(this);
    }

    @Override
    public void preOpenForm(final PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        final BillShowParameter formShowParameter = (BillShowParameter) args.getFormShowParameter();
        // Only an existing bill gets a caption with the employee name; a new bill, or an id that
        // loads nothing, keeps the default caption.
        if (formShowParameter.getPkId() != null) {
            final Long pkId = Long.valueOf(formShowParameter.getPkId().toString());
            final DynamicObject prOutBApplyBill = PROutBApplyDomainService.getPROutboundApplyBill(pkId);
            if (prOutBApplyBill != null) {
                final String personName = prOutBApplyBill.getString("employee.name");
                formShowParameter.setCaption(ResManager.loadKDString("因私出国（境）申请-%s", "PROutBApplyPlugin_0", "sihc-soefam-formplugin", personName));
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        evt.setSkipNoField(true);
        DynamicObject dataEntity = getModel().getDataEntity(true);
        //实体对象的状态
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        // Resetting each listed property's business-changed flag by its ordinal removes it from
        // the unsaved-changes check.
        for (String unChangedProp : UN_CHANGED_PROPS) {
            IDataEntityProperty iDataEntityProperty = properties.get(unChangedProp);
            //判断是否存在
            if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                //获取属性的索引
                int ordinal = iDataEntityProperty.getOrdinal();
                //根据索引将改变状态变为false
                dataEntityState.setBizChanged(ordinal, false);
            }
        }
        //证件领取方式不是1时，不需要将收件人信息作为变动项
        String certRecMethod = dataEntity.getString("certrecmethod");
        // With any method other than 1, recipient is not collected, so its value is also excluded
        // from the change check.
        if (!"1".equals(certRecMethod)) {
            IDataEntityProperty iDataEntityProperty = properties.get("recipient");
            //判断是否存在
            if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                //获取属性的索引
                int ordinal = iDataEntityProperty.getOrdinal();
                //根据索引将改变状态变为false
                dataEntityState.setBizChanged(ordinal, false);
            }
        }
        // Writes the adjusted entity state back to the page cache so the close check sees the
        // reset flags.
        this.getModel().updateCache();
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        FAApplicationService.tabSelectedHandle(tabSelectEvent, this.getView());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        if ("employee".equals(name)) {
            // 人员监听，带出相关人员信息及材料清单
            DynamicObject employee = (DynamicObject) this.getModel().getValue("employee");
            // A cleared employee, such as the reset done below when an applicant is rejected, ends
            // here without touching other fields.
            if (employee == null) {
                return;
            }
            // 清除相关字段值
            FAApplicationService.clearFieldValue(this.getView(),
                    this.getView().getModel().getDataEntity().getString("applyformtype"));
            // 判断该人员是否已存在进行中的申请单
            DynamicObject sameApplicantBill = FA_APPLY_QUERY_SERVICE.isExistSameApplicant(employee.getLong("id"),
                    (String) this.getModel().getValue("applyformtype"), (Long) this.getModel().getValue("id"));
            // The check receives the employee id, applyformtype and this bill's id. If it returns
            // a bill, the choice is blocked: the employee is reset to null and nothing is filled.
            if (sameApplicantBill != null) {
                this.getView().showErrorNotification(ResManager.loadKDString("%1$s当前已有进行中的因私出国（境）申请单“%2$s”，不能再次发起申请。", "PROutBApplyPlugin_1", "sihc-soefam-formplugin",
                        employee.getString("name"), sameApplicantBill.getString("billno")));
                this.getModel().setValue("employee", null);
                return;
            }
            // Fields were cleared first; then personal info, base info and the material list (with
            // argument "1") are filled in that order.
            FAApplicationService.personInfoAssignment(employee, this.getView());
            FAApplicationService.personBaseInfoAssignment(this.getView(), employee);
            FAApplicationService.faMaterialAssignment(this.getView(), "1");
        } else if ("certrecmethod".equals(name)) {
            // 监听证件领取方式，为1时带出联系信息，否则清空
            if ("1".equals(this.getView().getModel().getValue("certrecmethod"))) {
                // Contact details come from the currently selected employee.
                DynamicObject employee = (DynamicObject) this.getModel().getValue("employee");
                FAApplicationService.setContactInfo(this.getView(), employee);
            } else {
                this.getView().getModel().setValue("country", null);
                this.getView().getModel().setValue("mailaddress", null);
                this.getView().getModel().setValue("recipient", null);
                this.getView().getModel().setValue("telephone", null);
            }
            // subrecipient is kept only for method 2, so switching to method 1 clears it while
            // filling the contact info.
            if (!"2".equals(this.getView().getModel().getValue("certrecmethod"))) {
                this.getView().getModel().setValue("subrecipient", null);
            }
        }
    }

    @Override
    public void beforeBindData(final EventObject eventObject) {
        super.beforeBindData(eventObject);
        final OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // 新增时展开基础信息，其余状态收起
        Container baseInfo = this.getControl("fs_baseinfo");
        // The base info section is expanded only for a new bill; view and edit modes open with it
        // collapsed.
        baseInfo.setCollapse(!OperationStatus.ADDNEW.equals(status));
        // 加载人员基础信息
        DynamicObject employee = this.getModel().getDataEntity().getDynamicObject("employee");
        // Bills without an employee skip the base info load; materials and tab visibility are set
        // regardless.
        if (employee != null) {
            FAApplicationService.personBaseInfoAssignment(this.getView(), employee);
        }
        // 加载材料清单明细
        FAApplicationService.faMaterialDownload(this.getView());
        // 设置页签可见性
        FAApplicationService.setTabVisible(this.getView());
        // 流程终止时隐藏提交按钮
        Object processStatus = getModel().getValue("processstatus");
        // The submit button is hidden only when the process status equals the terminated key; a
        // null status leaves the button as it is.
        if (processStatus != null)
            this.getView().setVisible(!ForAffProcessStatusEnum.STATUS_TERM.getKey()
                    .equals(processStatus.toString()), "bar_submit");
        // 固定材料清单的材料列
        EntryGrid fAMaterialEntity = this.getView().getControl("famaterialentity");
        // The column is fixed only when the material grid exists in the layout.
        Optional.ofNullable(fAMaterialEntity).ifPresent(entryGrid -> {
            entryGrid.setColumnProperty("famaterialtpl", "isFixed", Boolean.TRUE);
        });
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        FAApplicationService.clickHandle(evt, this.getView());
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        final String actionId = closedCallBackEvent.getActionId();
        // Returning from the terProcess action refreshes the form so the new process status and
        // button visibility are shown.
        if ("terProcess".equals(actionId)) {
            this.getView().invokeOperation("refresh");
        }
    }

    @Override
    public void cellClick(CellClickEvent cellClickEvent) {
        // Every cell click on the material grid is passed to FAApplicationService's material
        // download handler.
        FAApplicationService.downFAMaterial(cellClickEvent, getView());
    }

    @Override
    public void cellDoubleClick(CellClickEvent cellClickEvent) {
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FAApplicationService.afterDoOperationFormHandle(afterDoOperationEventArgs, getView(), this);
    }

    @Override
    public void remove(UploadEvent evt) {
        // The upload and attachment callbacks only delegate to the interfaces' default behavior.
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
