/*
 * Runs a mobile edit page for a not-going-abroad application, from opening the form through
 * closing it. For a new bill, preOpenForm may redirect the form to the current user's existing
 * bill and set the custom parameter isSkipPage, which afterBindData reads to decide whether the
 * current bill id is excluded when it searches for a conflicting bill. afterBindData then either
 * opens a read-only view page, shows a feedback page, or reveals the input panels. Field changes
 * are answered in propertyChanged, and most of them go through isLendSetValue, which recomputes
 * lend labels, panel visibility, lendcard and concerttype from the visa entry rows. After a
 * successful save or submit the page opens a follow-up form, and beforeClosed clears change flags
 * so closing does not prompt about edits.
 */
package kd.sihc.soefam.formplugin.mobile.notgacapply;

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
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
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
import kd.sihc.soefam.business.application.service.certificate.CertificateApplicationService;
import kd.sihc.soefam.business.formservice.CodeRuleService;
import kd.sihc.soefam.business.formservice.ForApplyFormService;
import kd.sihc.soefam.business.formservice.faapplication.FAApplicationService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.faapply.FaApplyConstants;

/**
 * 不出国（境）申请编辑页插件
 */
public final class NotGACApplyMobEditPlugin extends AbstractMobBillPlugIn implements FaApplyConstants, UploadListener, AttachmentMarkListener {

    /**
     * Shared by every instance; used to trace a missing employee and entry into beforeClosed.
     */
    private static final Log LOG = LogFactory.getLog(CertificateApplicationService.class);
    /**
     * Services are resolved once when the class loads and are shared by all page instances.
     */
    private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE = ServiceFactory.getService(FaApplyQueryService.class);
    private static final ForApplyFormService FOR_APPLY_FORM_SERVICE = ServiceFactory.getService(ForApplyFormService.class);
    /**
     * Top-level properties whose change flags beforeClosed clears every time; a name the entity
     * type does not define is skipped.
     */
    public static final String[] UN_CHANGED_PROPS = {"name", "number", "gender", "birthday", "politicalstatus", "nativeplace",
            "company", "adminorg", "position", "admorg", "billno", "employee.globalperson.id", "filpermanage", "recpersontype", "employee", "employee_id", "org_id", "filpermanage_id", "recpersontype_id", "company_id", "adminorg_id", "position_id", "job_id", "admorg_id"};
    /**
     * Extra properties whose flags are cleared only when businesstype is "1"; they include the
     * visa entry and concerttype, both rewritten by code in this class.
     */
    public static final String[] UN_CHANGED_FIELD = {"visaprocessentity", "abrreasonprivate", "concerttype", "planlenddate", "planreturndate"};

    /**
     * Checks permission first, then, only when no pk id is given, looks for an existing bill of
     * the current user's employee and may switch the page to show that bill read-only.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // 人员不出国（境）校验
        String pageName =  ResManager.loadKDString("不出国（境）申请", "NotGACApplyMobViewPlugin_2", "sihc-soefam-formplugin");
        FOR_APPLY_FORM_SERVICE.queryPermission(args, "soefam_notgacapply_self",pageName);
        MobileBillShowParameter mobileBillShowParameter = (MobileBillShowParameter) args.getFormShowParameter();
        Object pkId = mobileBillShowParameter.getPkId();
        // An existing bill opened by pk id is never redirected.
        if (pkId == null) {
            DynamicObject employeeByUser = IEmployeeWrapperService.getInstance().queryEmployeeByUser(RequestContext.get().getCurrUserId());
            if (employeeByUser != null) {
                // The null third argument means no bill id is excluded from the search, because a
                // new bill has no id yet.
                DynamicObject sameApplicantBill = FA_APPLY_QUERY_SERVICE.isExistSameApplicant(employeeByUser.getLong("id"), "A", null);
                // All four conditions must hold: a bill is found, the form is not
                // soefam_notgacapply, its billstatus is A or G, and the current user created it.
                // If any fails, a new bill opens and afterBindData handles the conflict.
                if (sameApplicantBill != null && !"soefam_notgacapply".equals(args.getFormShowParameter().getFormId()) && ("A".equals(sameApplicantBill.getString("billstatus")) || "G".equals(sameApplicantBill.getString("billstatus")))
                        && sameApplicantBill.getLong("creator.id") == UserServiceHelper.getCurrentUserId()) {
                    mobileBillShowParameter.setPkId(sameApplicantBill.getLong("id"));
                    mobileBillShowParameter.setStatus(OperationStatus.VIEW);
                    // Read in afterBindData so that the duplicate search there finds this
                    // redirected bill instead of excluding its own id.
                    mobileBillShowParameter.setCustomParam("isSkipPage", "true");
                }
            }
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
    }

    /**
     * Fills defaults for a new bill, sets field visibility, then decides from any conflicting bill
     * whether to open another form or reveal the input panels.
     */
    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // A new bill carries id 0 here, and only then is the view passed to
        // selfBeforeBindDataHandle.
        Long currentBillId = (Long) getModel().getValue("id");
        if (currentBillId == 0L) {
            FAApplicationService.selfBeforeBindDataHandle(this.getView(), "soefam_notgacapply");
        }
        Object businessType = getModel().getValue("businesstype");
        // The default "1" must be set before setFieldVisData, which branches on businesstype.
        if(businessType == null){
            getModel().setValue("businesstype" , "1");
        }
        FOR_APPLY_FORM_SERVICE.setFaMaterialVis(this.getView());
        setFieldVisData();
        Long userId = RequestContext.get().getCurrUserId();
        DynamicObject employeeByUser = IEmployeeWrapperService.getInstance().queryEmployeeByUser(userId);
        String entityId = this.getView().getEntityId();
        String pageNum;
        String appId;
        // The self-service entity opens soefam_notgacselfview_m under app hssc, and any other
        // entity opens soefam_notgacview_m under soefam; afterDoOperation uses the same mapping.
        if ("soefam_notgacapply_self".equals(entityId)) {
            pageNum = "soefam_notgacselfview_m";
            appId = "hssc";
        } else {
            pageNum = "soefam_notgacview_m";
            appId = "soefam";
        }

        if (employeeByUser != null) {
            // 已有进行中的单据时，按其状态打开已有单据（只读）或给出提示
            MobileBillShowParameter mobileBillShowParameter = (MobileBillShowParameter) this.getView().getFormShowParameter();
            Object isSkipPage = mobileBillShowParameter.getCustomParam("isSkipPage");
            // Normally the loaded bill's own id is excluded so that it is not reported as its own
            // duplicate. After a redirect from preOpenForm nothing is excluded, so the redirected
            // bill is found and opened in the view page.
            DynamicObject sameApplicantBill = FA_APPLY_QUERY_SERVICE.isExistSameApplicant(employeeByUser.getLong("id"), "A",
                    "true".equals(isSkipPage) ? null : (Long) getModel().getValue("id"));
            // For entity soefam_notgacapply no duplicate check is made, and the panels are
            // revealed as in the no-conflict case.
            if (sameApplicantBill != null && !"soefam_notgacapply".equals(this.getView().getEntityId())) {
                // When the primary-assignment check fails, the method returns at once; the service
                // receives the view and the plugin to act on them.
                boolean isCheckPass = FA_APPLY_QUERY_SERVICE.checkPrimaryAssignmentForMob(employeeByUser,this.getView(),this);
                if (!isCheckPass) {
                    return;
                }
                // The application is blocked when the existing bill's status is neither A nor G,
                // or when another user created it, and the prompt names its bill number. Otherwise
                // that bill opens read-only in the floating view page.
                if (!("A".equals(sameApplicantBill.getString("billstatus")) || "G".equals(sameApplicantBill.getString("billstatus")))
                        || sameApplicantBill.getLong("creator.id") != UserServiceHelper.getCurrentUserId()) {
                    String prompt = ResManager.loadKDString("您当前已有进行中的不出国（境）申请单“%s”，不能再次发起申请。", "NotGACApplySelfListPlugin_1", "sihc-soefam-formplugin", sameApplicantBill.getString("billno"));
                    MobileFormShowParameter appShowParam =FOR_APPLY_FORM_SERVICE.getApplyFeedbackShowParam(null, "3", null, prompt, this);
                    this.getView().showForm(appShowParam);
                } else {
                    MobileBillShowParameter showParameter=FOR_APPLY_FORM_SERVICE.getMobileShowParameter(pageNum,sameApplicantBill.getLong("id"),ShowType.Floating,this);
                    showParameter.setBillStatus(BillOperationStatus.VIEW);// billStatus为view状态
                    showParameter.setAppId(appId);
                    this.getView().showForm(showParameter);
                }
                //释放分布式锁
                MutexHelper.release(this.getView());
            } else {
                // With no conflicting bill, the base info and button panels are made visible.
                this.getView().setVisible(Boolean.TRUE, "baseinfoflex","btnflex");
            }
        } else {
            // With no employee for the user, the page shows feedback type "3" with an error prompt
            // instead of any input.
            LOG.info("getEmployee is fail,employee is not exists userId : {}", userId);
            String prompt = ResManager.loadKDString("获取人员信息异常，请联系管理员。", "NotGACApplyMobEditPlugin_3", "sihc-soefam-formplugin");
            MobileFormShowParameter appShowParam = FOR_APPLY_FORM_SERVICE.getApplyFeedbackShowParam(null, "3", null, prompt, this);
            this.getView().showForm(appShowParam);
        }
    }

    /**
     * Answers edits to single fields; each branch resets or derives the fields that depend on the
     * changed one.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String name = args.getProperty().getName();
        // Clearing runs before the assignments so that freshly assigned person data is not erased.
        // A null employee returns early and keeps the old values.
        if ("employee".equals(name)) {
            DynamicObject employee = (DynamicObject) getModel().getValue("employee");
            if (employee == null) {
                return;
            }
            String applyFormType = getView().getModel().getDataEntity().getString("applyformtype");
            // 选择人员后清空相关字段的值
            FAApplicationService.clearFieldValue(this.getView(), applyFormType);
            // 带出人员信息
            FAApplicationService.personInfoAssignment(employee, getView());
            // 出国（境）人员基本信息赋值
            FAApplicationService.personBaseInfoAssignment(this.getView(), employee);
            //加载因私所需材料
            FAApplicationService.faMaterialAssignmentMob(this.getView(), "2");
        } else if ("businesstype".equals(name)) {
            // Any change of business type drops all visa entry rows. For "1" they are rebuilt
            // through dealVisaEntity and dealIdNo; for any other value concerttype is emptied and
            // redrawn.
            getModel().deleteEntryData("visaprocessentity");
            if ("1".equals(getView().getModel().getValue("businesstype"))) {
                FOR_APPLY_FORM_SERVICE.dealVisaEntity(this.getView());
                FOR_APPLY_FORM_SERVICE.dealIdNo(getView());
            } else {
                getModel().setValue("concerttype", null);
                getView().updateView("concerttype");
            }
            getView().getModel().setValue("applyreason", null);
            setFieldVisData();
            getView().getModel().setValue("certrecmethod" , 0);
        } else if ("idno".equals(name)) {
            // 证件号码自动校验
            String idNo = (String) getModel().getValue("idno");
            // A null or blank id number is not validated.
            if (!StringUtils.isBlank(idNo)) {
                FOR_APPLY_FORM_SERVICE.validNumber(getView(), idNo);
            }
        } else if ("certrecmethod".equals(name)){
            // A value of "1" fills contact details from the selected employee. Any other value
            // clears country, mail address, recipient and telephone.
            FOR_APPLY_FORM_SERVICE.setCertMetVis(getView(),true);
            if("1".equals(getView().getModel().getValue("certrecmethod"))){
                DynamicObject employee = (DynamicObject) getModel().getValue("employee");
                FAApplicationService.setContactInfo(getView() , employee);
            }else {
                getView().getModel().setValue("country" , null);
                getView().getModel().setValue("mailaddress" , null);
                getView().getModel().setValue("recipient" , null);
                getView().getModel().setValue("telephone" , null);
            }
            // subrecipient is kept and its panel shown only for "2"; every other value empties it.
            if(!"2".equals(getView().getModel().getValue("certrecmethod"))){
                getView().getModel().setValue("subrecipient" , null);
            }else {
                getView().setVisible(Boolean.TRUE, "subrecipientflex");
            }
        }else if ("applylend".equals(name)){
            // The lend display depends on both applylend and ischecked, so a change to either
            // recomputes it.
            isLendSetValue();
        } else if ("ischecked".equals(name)){
            isLendSetValue();
        }
    }


    /**
     * Every operation is passed to the service before it runs; any cancelling is done there
     * through args.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FAApplicationService.notGacSelfBeforeDoOperationFormHandle(args, this.getView());
    }

    /**
     * Only successful save and submit operations react; a failed or null result leaves the page as
     * it is.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String entityId = this.getView().getEntityId();
        String pageNum;
        String appId;
        if ("soefam_notgacapply_self".equals(entityId)) {
            pageNum = "soefam_notgacselfview_m";
            appId = "hssc";
        } else {
            pageNum = "soefam_notgacview_m";
            appId = "soefam";
        }
        if("save".equals(operateKey)){
            if(operationResult != null && operationResult.isSuccess()){
                Long pkId = getModel().getDataEntity().getLong("id");
                // After a save, the stored bill reopens read-only in the view page chosen above.
                MobileBillShowParameter showParameter =FOR_APPLY_FORM_SERVICE.getMobileShowParameter(pageNum,pkId,ShowType.Floating,this);
                showParameter.setBillStatus(BillOperationStatus.VIEW);// billStatus为view状态
                showParameter.setAppId(appId);
                getView().showForm(showParameter);
                //释放分布式锁
                MutexHelper.release(this.getView());
            }
        }else if("submit".equals(operateKey)){
            if(operationResult != null && operationResult.isSuccess()){
                Long pkId = getView().getModel().getDataEntity(true).getLong("id");
                // After a submit, a feedback page of type "2" opens for the submitted bill id.
                MobileFormShowParameter showParameter=FOR_APPLY_FORM_SERVICE.getApplyFeedbackShowParam(pkId,
                        "2", null, ResManager.loadKDString("不出国（境）申请已提交，请耐心等待审批结果。", "NotGACApplyMobViewPlugin_0", "sihc-soefam-formplugin"), this);
                getView().showForm(showParameter);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent){
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("childViewClose".equals(actionId)) {
            this.getView().getModel().setDataChanged(false);
            this.getView().close();
        }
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

    /**
     * Marks automatically filled or rebuilt data as unchanged so closing does not warn, refreshes
     * the cache, and returns an unused bill number.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
        evt.setSkipNoField(true);
        LOG.info("NotGACApplyMobEdit.beforeClosed.enter");
        // The flags are cleared on the entity's own DataEntityState, one ordinal per property.
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DataEntityState dataEntityState = dataEntity.getDataEntityState();
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        // 取消不需提示的字段的改变标记，避免关闭时提示数据已改变
        for (String unChangedProp : UN_CHANGED_PROPS) {
            IDataEntityProperty iDataEntityProperty = properties.get(unChangedProp);
            if (HRObjectUtils.isEmpty(iDataEntityProperty)) {
                continue;
            }
            dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
        }
        // org and billno are cleared directly without the emptiness guard used in the loops above.
        DynamicObject dyo = getModel().getDataEntity();
        DynamicProperty orgProp = dyo.getDynamicObjectType().getProperty("org");
        dyo.getDataEntityState().setBizChanged(orgProp.getOrdinal(),false);
        IDataEntityProperty billNoProp = properties.get("billno");
        dataEntityState.setBizChanged(billNoProp.getOrdinal(), false);
        // 取消分录中各字段的改变标记
        DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("visaprocessentity");
        setEntryRemind(entryEntity);
        DynamicObjectCollection visEntryEntity = dataEntity.getDynamicObjectCollection(VIS_PERSON_ENTITY);
        setEntryRemind(visEntryEntity);
        DynamicObjectCollection famEntity = dataEntity.getDynamicObjectCollection(FA_MATERIAL_ENTITY);
        setEntryRemind(famEntity);
        String businessType = dataEntity.getString("businesstype");
        // Type "1" also clears UN_CHANGED_FIELD and marks the whole model unchanged. Type "0"
        // clears only idno, and any other value touches neither.
        if ("1".equals(businessType)){
            for (String unChangedProp : UN_CHANGED_FIELD) {
                IDataEntityProperty iDataEntityProperty = properties.get(unChangedProp);
                if (HRObjectUtils.isEmpty(iDataEntityProperty)) {
                    continue;
                }
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }

            this.getModel().setDataChanged(false);
        } else if ("0".equals(businessType)){
            IDataEntityProperty iDataEntityProperty = properties.get("idno");
            if (HRObjectUtils.isEmpty(iDataEntityProperty)) {
                // do nothing
            } else {
                dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }
        // 更新缓存，使取消的改变标记生效
        this.getModel().updateCache();
        //单据未保存时回收编号
        DynamicObject faBill = FA_APPLY_QUERY_SERVICE.getFaBillByBillNo((String) this.getModel().getValue("billno"));
        if(faBill == null) {
            CodeRuleService.recycleNumber("soefam_notgacapply",(String) this.getModel().getValue("billno"));
        }
    }

    /**
     * Clears the change flag of each property of each row; an empty collection changes nothing.
     */
    private void setEntryRemind(DynamicObjectCollection entryEntity) {
        for (DynamicObject entry : entryEntity) {
            DataEntityState entryState = entry.getDataEntityState();
            DataEntityPropertyCollection entryProperties = entry.getDataEntityType().getProperties();
            for (IDataEntityProperty iDataEntityProperty : entryProperties) {
                if (HRObjectUtils.isEmpty(iDataEntityProperty)) {
                    continue;
                }
                entryState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
            }
        }
    }
    /**
     * 设置字段可见性
     */
    private void setFieldVisData(){
        FOR_APPLY_FORM_SERVICE.setBusFieldVisData(this.getView());
        if ("1".equals(getView().getModel().getValue("businesstype"))) {
            isLendSetValue();
            this.getView().updateView("visaprocessentity");
            isLendSetValue();
        }else {
            this.getView().setVisible(Boolean.TRUE, "planlenddateflex","planreturndateflex");
        }
    }


    /** 字段处理是否借出：
     * 当前分录行 【签证处理事项】为 4 或 5 且 【因私出入境管理】 有值时显示“是否借出”，否则隐藏。
     */
    public void isLendSetValue() {
        // 显示隐藏“是否借出”、“是否借出（移动端）”
        CardEntry visAProcessCardEntity = this.getControl("visaprocessentity");
        DynamicObjectCollection visAProcessEntity = getModel().getEntryEntity("visaprocessentity");
        Object filPerManage = getModel().getValue("filpermanage");
        // 因私出入境管理为空时，所有的都隐藏
        if(filPerManage != null){
            for (int index = 0; index < visAProcessEntity.size(); index++) {
                // The indexed getValue reads this row's applylend; a null or unknown value gives
                // the "-" label.
                Object applyLend = getModel().getValue("applylend",index);
                String certProMatterType = visAProcessEntity.get(index).getString("certpromattertype");
                if ("4".equals(certProMatterType) || "5".equals(certProMatterType)) {
                    if ("1".equals(applyLend)) {
                        getModel().setValue("islend_m", ResManager.loadKDString("申请借出：是", "NotGACApplyMobEditPlugin_0", "sihc-soefam-formplugin"), index);
                    }else if ("0".equals(applyLend)) {
                        getModel().setValue("islend_m", ResManager.loadKDString("申请借出：否", "NotGACApplyMobEditPlugin_1", "sihc-soefam-formplugin"), index);
                    }else {
                        getModel().setValue("islend_m", ResManager.loadKDString("申请借出：-", "NotGACApplyMobEditPlugin_2", "sihc-soefam-formplugin"), index);
                    }
                    visAProcessCardEntity.setChildVisible(true, index, "applylend","islend_m");
                }else {
                    visAProcessCardEntity.setChildVisible(false, index, "applylend","islend_m");
                }
            }
        }else {
            for (int index = 0; index < visAProcessEntity.size(); index++) {
                visAProcessCardEntity.setChildVisible(false, index, "applylend","islend_m");
            }
        }

        // 已勾选且申请借出的分录
        List<DynamicObject> lendEntity = visAProcessEntity.stream()
                .filter(entity -> "1".equals(entity.getString("applylend")) && entity.getBoolean("ischecked")).collect(Collectors.toList());
        this.getView().setVisible(lendEntity.size() > 0 && filPerManage != null,"planlenddateflex","planreturndateflex");
        if (lendEntity.size() > 0){
            getModel().setValue("lendcard", "1");
        }else {
            getModel().setValue("lendcard", "0");
        }

        if(filPerManage != null) {
            // concerttype is rebuilt from scratch with one fbasedataid per lent row, so two lent
            // rows with the same certtype add it twice. When filpermanage is null its old content
            // is kept.
            DynamicObjectCollection conCertType = (DynamicObjectCollection)getModel().getValue("concerttype");
            conCertType.clear();
            for(DynamicObject entity:lendEntity) {
                DynamicObject newConCertType = conCertType.addNew();
                newConCertType.set("fbasedataid",entity.getDynamicObject("certtype"));
            }
            getModel().setValue("concerttype", conCertType);
        }
        // The receipt method is handled last, after lendcard and concerttype hold their new
        // values.
        FOR_APPLY_FORM_SERVICE.setCertRecMethod(this.getView());
    }

}
