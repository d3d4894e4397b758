/*
 * Shows a private outbound-travel application on mobile, always read-only. Before binding, if a
 * businessKey parameter is present, it hides its own header and pushes the applicant name and
 * avatar into the parent page. It then chooses whether the detail section starts folded, and
 * releases the parent's lock when the parent is the self-service entity. Clicks toggle folding or
 * open the person page, with repeats suppressed through a page-scoped cache marker. After a
 * successful modify_mob it opens an edit form whose close also closes this view; after submit or
 * delete it shows a feedback page.
 */
package kd.sihc.soefam.formplugin.mobile.proutbapply;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.MutexHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soefam.business.formservice.ForApplyFormService;
import kd.sihc.soefam.business.formservice.faapplication.FAApplicationService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;

/**
 * 因私出国（境）申请 移动端单据界面插件
 */
public final class PROutBApplyMobViewPlugin extends AbstractMobBillPlugIn {
    /**
     * Static, so one service instance from ServiceFactory is shared by every plugin instance; it
     * builds the feedback page parameters after submit and delete.
     */
    private static final ForApplyFormService FOR_APPLY_FORM_SERVICE = ServiceFactory.getService(ForApplyFormService.class);
    /**
     * Holds a marker keyed by page id that beforeClick reads to cancel repeated person-name clicks
     * on the same page.
     */
    private DistributeSessionlessCache distributeSessionlessCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        addClickListeners("personnameflex", "retractflex", "launchflex");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // Forcing VIEW here makes this form read-only whatever the caller asked for; editing only
        // happens in the separate form opened after modify_mob.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // With a businessKey custom parameter, the title and avatar are shown on the parent page,
        // so the local header and divider are hidden; without it, details start expanded.
        String bizKey = this.getView().getFormShowParameter().getCustomParam("businessKey");
        if (bizKey != null) {
            getView().setVisible(Boolean.FALSE, "formheaderflex", "divisionlineflex");
            IFormView parentView = getView().getParentView();
            //设置父页面标题
            if (parentView != null) {
                //设置单据名称
                Label billNameLabel = parentView.getControl("billname");
                DynamicObject employee = getModel().getDataEntity().getDynamicObject("employee");
                if (null != employee && null != billNameLabel) {
                    billNameLabel.setText(ResManager.loadKDString("%s的因私出国（境）申请", "PROutBApplyMobViewPlugin_3", "sihc-soefam-formplugin",
                            employee.getString("name")));
                }
                //设置申请人头像
                Image applierImg = parentView.getControl("applierimg");
                if (null != applierImg && null != employee) {
                    // An avatar is looked up only when the employee has a headsculpture value;
                    // otherwise the image is cleared. The employee id is mapped to a user id
                    // before the avatar path can be fetched.
                    if (HRStringUtils.isNotEmpty(employee.getString("headsculpture"))) {
                        Map<Long, Long> employeeUserMap = IEmployeeWrapperService.getInstance().queryEmployeeUserRelByEmployeeIds(Collections.singleton(employee.getLong("id")));
                        if (employeeUserMap != null && !employeeUserMap.isEmpty()) {
                            Long userId = employeeUserMap.get(employee.getLong("id"));
                            Map<Long, String> userAvatarPath = UserServiceHelper.getUserAvatarPath(Collections.singletonList(userId), true);
                            applierImg.setUrl(userAvatarPath.get(userId));
                        } else {
                            applierImg.setUrl(null);
                        }
                    } else {
                        applierImg.setUrl(null);
                    }
                }
                // Sends the label and image changes made on the parent view from this plugin to
                // the client.
                this.getView().sendFormAction(this.getView().getParentView());
            }
            String formId = parentView == null ? null : parentView.getFormShowParameter().getFormId();
            // Inside the mobile approval page, details start folded only when CURNODE contains
            // "AuditTask". For example, a CURNODE of "AuditTask_1" gives isRetract true, while
            // null or any other value gives false.
            if (HRStringUtils.isNotEmpty(formId) && "wf_approvalpage_mob".equals(formId)) {
                String curNode = this.getView().getFormShowParameter().getCustomParam("CURNODE");
                retractInfoHandle(curNode != null && curNode.contains("AuditTask"));
            } else {
                retractInfoHandle(false);
            }
        } else {
            retractInfoHandle(false);
        }

        IFormView parentView = getView().getParentView();
        if (parentView != null) {
            String entityId = parentView.getEntityId();
            // When opened from the self-service entity, the mutex held by that parent view is
            // released once this read-only view is shown.
            if ("soefam_proutbapply_self".equals(entityId)) {
                MutexHelper.release(parentView);
            }
        }
        getView().setVisible(Boolean.TRUE, "infoflex");
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // The first click on any registered control stores a marker under this page id. After
        // that, person-name clicks are cancelled while the marker exists. Retract and launch
        // clicks also go through the else branch, so they set the marker too.
        if ("personnameflex".equals(key) && distributeSessionlessCache.get(this.getView().getPageId()) != null) {
            evt.setCancel(true);
        } else {
            distributeSessionlessCache.put(this.getView().getPageId(), "personnameflex", 1);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("personnameflex".equals(key)) {
            FAApplicationService.showMobPersonInfoPage(this.getView());
        } else if ("retractflex".equals(key)) {
            retractInfoHandle(true);
        } else if ("launchflex".equals(key)) {
            retractInfoHandle(false);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // "childViewClose" is the callback id set on the edit form in afterDoOperation, so closing
        // the edit form also closes this view.
        if ("childViewClose".equals(actionId)) {
            getView().close();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if ("modify_mob".equals(operateKey)) {
            if (operationResult != null && operationResult.isSuccess()) {
                MobileBillShowParameter showParameter = new MobileBillShowParameter();
                // An entity id containing "_self" selects the self-service edit form; any other
                // entity id opens soefam_proutb_m.
                if (this.getView().getEntityId().contains("_self")) {
                    showParameter.setFormId("soefam_proutbself_m");
                } else {
                    showParameter.setFormId("soefam_proutb_m");
                }
                showParameter.getOpenStyle().setShowType(ShowType.Floating);
                showParameter.setPkId(this.getModel().getValue("id"));
                showParameter.setStatus(OperationStatus.EDIT);
                // The close callback routes back to closedCallBack with "childViewClose". The
                // client parameter asks the edit form to request confirmation before closing.
                showParameter.setCloseCallBack(new CloseCallBack(this, "childViewClose"));
                showParameter.setClientParam("requestBeforeClose", Boolean.TRUE);
                this.getView().showForm(showParameter);
            }
        } else if ("submit".equals(operateKey)) {
            if (operationResult != null && operationResult.isSuccess()) {
                // The saved bill's id goes to the feedback page along with type code "2" and the
                // submitted message.
                Long pkId = this.getView().getModel().getDataEntity(true).getLong("id");
                MobileFormShowParameter showParameter = FOR_APPLY_FORM_SERVICE.getApplyFeedbackShowParam(pkId, "2", null,
                        ResManager.loadKDString("因私出国（境）申请已提交，请耐心等待审批结果。", "PROutBApplyMobViewPlugin_0", "sihc-soefam-formplugin"),
                        this);
                this.getView().showForm(showParameter);
            }
        } else if ("delete".equals(operateKey)) {
            if (operationResult != null && operationResult.isSuccess()) {
                // After a delete no bill id is passed; type code "1" and the edit form of the
                // entity, picked as for modify_mob, are given to the feedback page instead.
                MobileFormShowParameter showParameter = FOR_APPLY_FORM_SERVICE.getApplyFeedbackShowParam(null, "1",
                        this.getView().getEntityId().contains("_self") ? "soefam_proutbself_m" : "soefam_proutb_m",
                        ResManager.loadKDString("您的因私出国（境）申请已成功删除。", "PROutBApplyMobViewPlugin_1", "sihc-soefam-formplugin"), this);
                this.getView().showForm(showParameter);
            }
        }
    }

    /**
     * 撤回信息处理
     *
     * @param isRetract 是否撤回标识
     */
    public void retractInfoHandle(boolean isRetract) {
        // Folds (true) or expands (false) the detail section. Material rows whose template is not
        // marked mandatory ("1") always have their attachment field hidden, in either state.
        DynamicObjectCollection faMaterialEntity = getView().getModel().getEntryEntity("famaterialentity");
        for (int index = 0; index < faMaterialEntity.size(); index++) {
            // 因私所需材料是否必传 “1”是
            String isMustUpload = faMaterialEntity.get(index).getString("famaterialtpl.ismustupload");
            // Fetched on each iteration but it is the same card entry control every time.
            CardEntry faMaterialCardEntity = this.getControl("famaterialentity");
            if (!"1".equals(isMustUpload)) {
                faMaterialCardEntity.setChildVisible(false, index, "famaterialatt");
            }

        }
        // Retract and launch buttons are mutually exclusive: folded shows only launch, expanded
        // shows only retract.
        getView().setVisible(!isRetract, "retractflex");
        getView().setVisible(isRetract, "launchflex");
        getView().setVisible(!isRetract, "gotocountryflex", "roadcountryflex",
                "planleavedateflex", "planbackdateflex", "abroadphoneflex", "certrecmethodflex",
                "countryflex", "mailaddressflex", "recipientflex", "telephoneflex", "applyreasonflex",
                "famaterialentityflex", "attachmentflex", "subrecipientflex");
        List<DynamicObject> mustUploadFaMaterialEntity = faMaterialEntity.stream().filter(faMaterial ->
                "1".equals(faMaterial.getString("famaterialtpl.ismustupload"))).collect(Collectors.toList());
        // Must run after the previous call, which also set famaterialentityflex. Here the
        // materials section stays visible only when expanded and at least one row is mandatory.
        // For example, three rows with none marked "1" keeps it hidden even when expanded.
        getView().setVisible((!isRetract) && mustUploadFaMaterialEntity.size() != 0, "famaterialentityflex");
    }

}
