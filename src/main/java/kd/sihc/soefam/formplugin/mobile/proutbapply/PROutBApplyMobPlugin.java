/*
 * Drives the mobile form for a private overseas travel application, steering the user to an
 * existing bill or a feedback page instead of letting a second application start. preOpenForm may
 * switch a new-bill request to an existing bill and set the custom parameter "isSkipPage", which
 * beforeBindData reads when it checks for a conflicting bill. Field changes fill person, contact
 * and material data through FAApplicationService. After a successful save, or after redirection to
 * an existing bill, a view form opens with the "childViewClose" callback, and closedCallBack then
 * closes this form too. beforeClosed clears change flags on system-filled fields and recycles an
 * unused bill number.
 */
package kd.sihc.soefam.formplugin.mobile.proutbapply;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.events.AttachmentMarkEvent;
import kd.bos.form.control.events.AttachmentMarkListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.MutexHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soefam.business.formservice.CodeRuleService;
import kd.sihc.soefam.business.formservice.ForApplyFormService;
import kd.sihc.soefam.business.formservice.faapplication.FAApplicationService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;

/**
 * The upload and attachment-mark listener methods below only forward to the interface default
 * implementations and add no behaviour.
 */
public final class PROutBApplyMobPlugin extends AbstractMobBillPlugIn implements UploadListener, AttachmentMarkListener {

    /**
     * Shared, stateless service handles, fetched once per class load and used by every form
     * instance.
     */
    private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE = ServiceFactory.getService(FaApplyQueryService.class);
    private static final ForApplyFormService FOR_APPLY_FORM_SERVICE = ServiceFactory.getService(ForApplyFormService.class);
    private static final Log LOG = LogFactory.getLog(PROutBApplyMobPlugin.class);

    /**
     * Properties whose business-changed flag is reset in beforeClosed, so values the code fills
     * itself do not count as user edits when the form closes; names absent from the entity type
     * are skipped, which is why both reference and "_id" forms can be listed.
     */
    public static final String[] UN_CHANGED_PROPS = {
            "name", "number", "gender", "birthday",
            "politicalstatus", "nativeplace", "company",
            "adminorg", "position", "admorg",
            "employee.globalperson.id", "filpermanage", "recpersontype",
            "employee", "filpermanage_id", "recpersontype_id",
            "company_id", "adminorg_id", "position_id",
            "job_id", "admorg_id", "org",
            "employee_id" , "billno" , "org_id"
    };

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        // 设置忽略没有改动的字段，保持数据引用的字段不能丢失
        evt.setSkipNoField(true);

        // 获取实体变更状态
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // The flags are changed on this state object directly, and updateCache below runs
        // afterwards so the cached model holds the cleared flags.
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        // 获取数据对象属性
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();

        // Flags are cleared by ordinal, so each property must be resolved from this entity type's
        // property collection first.
        for (String unChangedProp : UN_CHANGED_PROPS) {
            IDataEntityProperty iDataEntityProperty = properties.get(unChangedProp);
            if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }

        // 若接收证件方式不是使用已存证件领取，则接收人字段不进行保存
        String certRecMethod = dataEntity.getString("certrecmethod");
        // For example a value of "2" or an empty value clears the recipient flag, while only "1"
        // keeps a recipient edit counted.
        if (!"1".equals(certRecMethod)) {
            IDataEntityProperty iDataEntityProperty = properties.get("recipient");
            if (!HRObjectUtils.isEmpty(iDataEntityProperty)) {
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }

        // 分录实体未变更状态设置
        FAApplicationService.setEntryNotChanged(dataEntity , "vispersonentity");
        FAApplicationService.setEntryNotChanged(dataEntity , "famaterialentity");

        // 更新缓存
        this.getModel().updateCache();

        // A missing bill for the current number means it was never saved, so the number reserved
        // for this form is returned to the code rule instead of being used up.
        DynamicObject faBill = FA_APPLY_QUERY_SERVICE.getFaBillByBillNo((String)this.getModel().getValue("billno"));
        if (faBill == null) {
            CodeRuleService.recycleNumber("soefam_proutbapply", (String)this.getModel().getValue("billno"));
        }

    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
    }

    /**
     * Runs the permission check first, then for new bills only may switch the request to an
     * existing bill of the same user before the form is built.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);

        String pageName = ResManager.loadKDString("因私出国（境）申请", "PROutBApplyMobViewPlugin_2", "sihc-soefam-formplugin");
        FOR_APPLY_FORM_SERVICE.queryPermission(args , "soefam_proutbapply_self" , pageName);

        final MobileBillShowParameter mobileBillShowParameter = (MobileBillShowParameter) args.getFormShowParameter();
        // 如果主键ID为空，说明是新增单据
        Object pkId = mobileBillShowParameter.getPkId();
        // Only new bills are redirected; opening a bill by id keeps that id.
        if (pkId == null) {
            // 获取当前用户的Sihc任职ID
            final DynamicObject employeeByUser = IEmployeeWrapperService.getInstance()
                    .queryEmployeeByUser(RequestContext.get().getCurrUserId());
            if (employeeByUser != null) {
                // 判断任职ID参与的单据中是否存在未提交状态或退回/已驳回后的单据，若存在，则主键填充值
                DynamicObject sameApplicantBill = FA_APPLY_QUERY_SERVICE.isExistSameApplicant(employeeByUser.getLong("id")
                                , "B", null);
                // The switch needs all three: the form id is not the back-office
                // "soefam_proutbapply", the bill status is "A" or "G", and the current user
                // created it. Otherwise the new form opens and beforeBindData decides what to
                // show.
                if (sameApplicantBill != null) {
                    // 不是从列表界面点开的不能跳过 && (单据状态是 已驳回/退回 ||  草稿状态)！它不是我创建的不能跳过
                    if (!"soefam_proutbapply".equals(args.getFormShowParameter().getFormId())
                            && ("A".equals(sameApplicantBill.getString("billstatus"))
                            || "G".equals(sameApplicantBill.getString("billstatus")))
                            && sameApplicantBill.getLong("creator.id")  == UserServiceHelper.getCurrentUserId()) {
                    	mobileBillShowParameter.setPkId(sameApplicantBill.getLong("id"));
                        mobileBillShowParameter.setStatus(OperationStatus.VIEW);
                        // Read in beforeBindData so the conflict check there passes null instead
                        // of this bill's own id.
                        mobileBillShowParameter.setCustomParam("isSkipPage" , "true");
                    }
                }
            }
        }
    }

    /**
     * Either replaces this form with a view or feedback page when a conflicting bill exists, or
     * shows the input areas; it then sets defaults and material-card visibility in both cases.
     */
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);

    	// 前端点击新增按钮的时候 判断是否需要展示视图，其他人点进来种后端也要判断因私出国 保存按钮可见性
    	Long userId = RequestContext.get().getCurrUserId();

        final DynamicObject employeeByUser = IEmployeeWrapperService.getInstance().queryEmployeeByUser(userId);
        if (employeeByUser != null) {

            // 单据详情
            final MobileBillShowParameter mobileBillShowParameter = (MobileBillShowParameter) this.getView().getFormShowParameter();
            Object isSkipPage = mobileBillShowParameter.getCustomParam("isSkipPage");

            // 判断任职ID参与的单据中是否存在未提交状态或退回/已驳回后的单据，若存在，则跳转至视图界面，且保存按钮不可见
            DynamicObject sameApplicantBill = FA_APPLY_QUERY_SERVICE.isExistSameApplicant(employeeByUser.getLong("id")
                    , "B" , "true".equals(isSkipPage) ? null :(Long) this.getModel().getValue("id"));

            // On the back-office form "soefam_proutbapply" a found bill never blocks input.
            if (sameApplicantBill != null && !"soefam_proutbapply".equals(this.getView().getEntityId())) {
                // 校验主任职
                boolean isCheckPass = FA_APPLY_QUERY_SERVICE.checkPrimaryAssignmentForMob(employeeByUser, this.getView(), this);
                // If the primary-assignment check fails, nothing below runs, so no redirection,
                // defaulting or card layout happens.
                if (!isCheckPass) {
                    return;
                }


                // 跳转相应的视图界面，并且设置视图界面内容可见
                if (("A".equals(sameApplicantBill.getString("billstatus"))
                        || "G".equals(sameApplicantBill.getString("billstatus")))
                        && sameApplicantBill.getLong("creator.id")  == UserServiceHelper.getCurrentUserId()) {
                    // Opens the existing bill read-only in a floating view; its close returns
                    // "childViewClose", so closing the view also closes this form.
                    MobileBillShowParameter param = new MobileBillShowParameter();
                    // Entity ids containing "_self" open the self-service view under "hssc", all
                    // others the "soefam" view.
                    if (this.getView().getEntityId().contains("_self")) {
                        param.setFormId("soefam_proutbselfview_m");
                        param.setAppId("hssc");
                    } else {
                        param.setFormId("soefam_proutbview_m");
                        param.setAppId("soefam");
                    }
                    param.getOpenStyle().setShowType(ShowType.Floating);
                    param.setPkId(sameApplicantBill.getLong("id"));
                    param.setBillStatus(BillOperationStatus.VIEW);
                    param.setCloseCallBack(new CloseCallBack(this, "childViewClose"));
                    param.setClientParam("requestBeforeClose", Boolean.TRUE);
                    this.getView().showForm(param);
                } else { // 其他情况跳转反馈界面，提示已有进行中的申请单
                    MobileFormShowParameter appShowParam = FOR_APPLY_FORM_SERVICE
                            .getApplyFeedbackShowParam(null , "3" ,
                                    null , ResManager.loadKDString("您当前已有进行中的因私出国（境）申请单“%s”，不能再次发起申请。",
                                            "PROutBApplySelfListPlugin_0", "sihc-soefam-formplugin", sameApplicantBill.getString("billno")) , this);
                    this.getView().showForm(appShowParam);
                }
                // Releases the mutex held for this view, and the return skips defaulting and card
                // layout, since this form is being replaced.
                MutexHelper.release(this.getView());
                return;
            } else {
                // Only this branch makes the base information and button areas visible.
                this.getView().setVisible(true, "baseinfoflex",
                        "buttonflex");
            }
        } else { // 任职人员为空
            // The feedback page is shown but execution continues, so defaults and card layout
            // below still run.
            LOG.info("getEmployee is fail,employee is not exists userId : {}", userId);
            String prompt = ResManager.loadKDString("获取人员信息异常，请联系管理员。", "PROutBApplyMobViewPlugin_4", "sihc-soefam-formplugin");
            MobileFormShowParameter appShowParam = FOR_APPLY_FORM_SERVICE.getApplyFeedbackShowParam(null , "3" ,
                    null , prompt , this);
            this.getView().showForm(appShowParam);
        }

    	// 因私出国（境）申请管理后台-手机端-视图中「人员信息」区域内容默认填充
        Long currentBillId = (Long) this.getModel().getValue("id");
        // An id of 0 marks a bill not yet saved, the only case that gets the application-type
        // defaults.
        if (currentBillId == 0L) {
            // 申请类型默认值设置
            FAApplicationService.selfBeforeBindDataHandle(this.getView(), "soefam_proutbapply");
        }

        DynamicObjectCollection faMaterialEntity = this.getView().getModel().getEntryEntity("famaterialentity");
        boolean isFirst = true;
        // Optional rows hide both card and divider; the first mandatory row hides only its
        // divider. Example: rows [optional, mandatory, mandatory] give row 0 hidden, row 1 shown
        // without a divider, row 2 shown with one.
        for (int i = 0; i < faMaterialEntity.size(); i++) {
            String isMustUpload = faMaterialEntity.get(i).getString("famaterialtpl.ismustupload");
            CardEntry faMaterialCardEntity = this.getControl("famaterialentity");
            if (!"1".equals(isMustUpload)) {
                faMaterialCardEntity.setChildVisible(false, i, "divisioncardflex" , "famaterialentitycard");
            } else { // 是必传
                // 第一条必传资料不展示分割线
                if (isFirst) {
                    faMaterialCardEntity.setChildVisible(false, i, "divisioncardflex");
                    isFirst = false;
                }
            }
        }

        // 若因私出入境资料模板实体不是必须上传的数据，则无展示区域
        List<DynamicObject> mustUploadFaMaterialEntity = faMaterialEntity.stream().filter(faMaterial -> "1".equals(faMaterial.getString("famaterialtpl.ismustupload")))
                .collect(Collectors.toList());

        // 存在必传资料时显示「因私出入境资料模板」区域
        this.getView().setVisible(mustUploadFaMaterialEntity.size() != 0, "famaterialentityflex");
    }

    /**
     * Employee changes rebuild the person-related fields; certificate receipt method changes set
     * or clear contact and recipient fields.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        // 获取字段名
        String name = args.getProperty().getName();
        // 任职
        if ("employee".equals(name)) {
            // An empty employee leaves every current value in place, as the clearing below never
            // runs.
            DynamicObject employee = (DynamicObject)this.getModel().getValue("employee");
            if (employee == null) {
                return;
            }

            // 清空因私出国（境）申请管理后台（首页）-视图中除特定字段以外的所有字段。
            FAApplicationService.clearFieldValue(this.getView() , this.getView().getModel().getDataEntity().getString("applyformtype"));
            // 人员基本信息赋值
            FAApplicationService.personInfoAssignment(employee , this.getView());
            // 调用因私人员基础信息赋值
            FAApplicationService.personBaseInfoAssignment(this.getView() , employee);
            // 因私出入境资料模板数据行赋值
            FAApplicationService.faMaterialAssignmentMob(this.getView() , "1");
        } else if ("certrecmethod".equals(name)) {
            // 接收证件方式：使用已存证件领取
            if ("1".equals(this.getView().getModel().getValue("certrecmethod"))) {
                DynamicObject employee = (DynamicObject)this.getModel().getValue("employee");
                // 联系方式默认设置
                FAApplicationService.setContactInfo(this.getView() , employee);
            } else {
                // Method values other than "1" drop all four contact fields, so old contact data
                // is not kept for another receipt method.
                this.getView().getModel().setValue("country" , null);
                this.getView().getModel().setValue("mailaddress" , null);
                this.getView().getModel().setValue("recipient" , null);
                this.getView().getModel().setValue("telephone" , null);
            }

            // subrecipient survives only for method "2": switching to "2" clears the contact
            // fields but keeps it, while switching to "1" clears it after contacts are filled.
            if (!"2".equals(this.getView().getModel().getValue("certrecmethod"))) {
                this.getView().getModel().setValue("subrecipient" , null);
            }
        }
    }

    /**
     * Closes this form when a view form opened with the "childViewClose" action returns, so the
     * user does not land back on the input form.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

        String actionId = closedCallBackEvent.getActionId();
        if ("childViewClose".equals(actionId)) {
            this.getView().close();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Pre-operation checks are delegated to the shared service with this view, so the service
        // can act on the operation's arguments before it runs.
        FAApplicationService.prSelfBeforeDoOperationFormHandle(args , this.getView());
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A failed or missing save result leaves the form open for correction.
        if ("save".equals(operateKey)) { // 点击保存按钮后的操作逻辑填充
            // 保存成功后的界面跳转逻辑
            if (operationResult != null && operationResult.isSuccess()) {
                MobileBillShowParameter param = new MobileBillShowParameter();
                if (this.getView().getEntityId().contains("_self")) {
                    param.setFormId("soefam_proutbselfview_m");
                    param.setAppId("hssc");
                } else {
                    param.setFormId("soefam_proutbview_m");
                    param.setAppId("soefam");
                }
                param.getOpenStyle().setShowType(ShowType.Floating);
                // The saved bill's id is used so the view shows the record just written.
                param.setPkId(this.getModel().getValue("id"));
                param.setBillStatus(BillOperationStatus.VIEW);
                param.setCloseCallBack(new CloseCallBack(this, "childViewClose"));
                param.setClientParam("requestBeforeClose", Boolean.TRUE);
                this.getView().showForm(param);
                // Released after the view opens, matching the redirection path in beforeBindData.
                MutexHelper.release(this.getView());
            }
        } else if ("submit".equals(operateKey)) {
            // Without a successful result nothing happens and the user stays on the form.
            if (operationResult == null || !operationResult.isSuccess()) {
                return;
            }

            // 提交成功后跳转至反馈页面
            Long pkId = this.getView().getModel().getDataEntity(true).getLong("id");
            // The feedback page gets the submitted bill id; save opens a view form instead.
            MobileFormShowParameter appShowParam = FOR_APPLY_FORM_SERVICE
                    .getApplyFeedbackShowParam(pkId , "2" ,
                            null , ResManager.loadKDString("因私出国（境）申请已提交，请耐心等待审批结果。",
                                    "PROutBApplyMobViewPlugin_0", "sihc-soefam-formplugin") , this);
            this.getView().showForm(appShowParam);
        }
    }

    /**
     * Forwards to the UploadListener default with no added handling; afterRemove below does the
     * same.
     */
    @Override
    public void remove(UploadEvent evt) {
        UploadListener.super.remove(evt);
    }

    @Override
    public void afterRemove(UploadEvent evt) {
        UploadListener.super.afterRemove(evt);
    }

    /**
     * Forwards to the AttachmentMarkListener default with no added handling.
     */
    @Override
    public void mark(AttachmentMarkEvent evt) {
        AttachmentMarkListener.super.mark(evt);
    }
}
