/*
 * Read-only mobile page for a not-going-abroad application bill, also used embedded inside a host
 * page such as the mobile approval page. On load it always forces view status and builds a
 * certificate label for each checked visa-process row. When embedded, it fills the host's title
 * and applicant avatar and picks whether the details start collapsed or expanded. It releases the
 * self-service parent's mutex lock. Clicks toggle the collapsed and expanded states through
 * retractInfoHandle, and a page-id entry in a distributed cache blocks repeat openings of the
 * person-info page. After successful modify, submit or delete operations it opens the edit form or
 * a feedback page.
 */
package kd.sihc.soefam.formplugin.mobile.notgacapply;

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
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soefam.business.formservice.ForApplyFormService;
import kd.sihc.soefam.business.formservice.faapplication.FAApplicationService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;
import kd.sihc.soefam.common.constants.faapply.FaApplyConstants;

/**
 * <p>
 * <li> Title: NotGACApplyMobViewPlugin
 * <li> Description: 不出国（境）申请 移动端表单插件
 */
public final class NotGACApplyMobViewPlugin extends AbstractMobBillPlugIn implements FaApplyConstants {
    /**
     * Shared by all plugin instances; it supplies the show parameters for the edit and feedback
     * pages and the visibility helpers that retractInfoHandle calls.
     */
    private static final ForApplyFormService FOR_APPLY_FORM_SERVICE = ServiceFactory.getService(ForApplyFormService.class);
    /**
     * Distributed cache keyed by the view's page id; beforeClick reads and writes an entry here to
     * block repeat openings of the person-info page.
     */
    private DistributeSessionlessCache distributeSessionlessCache;

    public NotGACApplyMobViewPlugin() {
        this.distributeSessionlessCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Only these three keys reach beforeClick and click below.
        this.addClickListeners("personnameflex", "retractflex", "launchflex");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // The page always opens read-only, whatever status the caller asked for; editing happens
        // on a separate form opened after domodify.
        args.getFormShowParameter().setStatus(OperationStatus.VIEW);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        DynamicObjectCollection visAprEntity = this.getView().getModel().getEntryEntity("visaprocessentity");
        CardEntry visAprCard = getControl("visaprocessentity");
        // The index follows the row position in visaprocessentity so the matching card row can be
        // hidden; it advances for every row, checked or not.
        int index = 0;
        for (DynamicObject entity : visAprEntity) {
            // The cast unboxes to boolean, so a null ischecked value throws here.
            boolean isCheck = (Boolean) entity.get("ischecked");
            if (isCheck) {
                // 显示文字：*证件名称
                String applyLend = entity.getString("applylend");
                Object filPerManage = this.getModel().getValue("filpermanage");
                // Both conditions are needed for the lend wording. For example, certtype name
                // "Passport" with certpromatter "A" gives the "%s及借出" text filled with
                // "PassportA", while a row with applylend "1" but no filpermanage gets plain
                // "PassportA".
                if ("1".equals(applyLend) && filPerManage != null) {
                    entity.set("islend_m", ResManager.loadKDString("%s及借出", "NotGACApplyMobViewPlugin_4",
                            "sihc-soefam-formplugin",
                                    entity.getDynamicObject("certtype").getString("name")
                                            + entity.getString("certpromatter")));
                } else {
                    entity.set("islend_m", entity.getDynamicObject("certtype").getString("name")
                            + entity.getString("certpromatter"));
                }
            } else {
                // Unchecked rows keep their data, but their certcardentryflex panel is hidden in
                // the card entry.
                visAprCard.setChildVisible(false, index, "certcardentryflex");
            }
            index++;
        }
        // 添加上级表单加载流程页面的判断
        String bizKey = this.getView().getFormShowParameter().getCustomParam("businessKey");
        // A businessKey custom parameter means the page is embedded, so its own header and divider
        // are hidden and the host's title and avatar are filled instead.
        if (bizKey != null) {
            this.getView().setVisible(Boolean.FALSE, "formheaderflex", "divisionlineflex");
            IFormView parentView = this.getView().getParentView();
            if (parentView != null) {
                // 设置单据名称
                Label billNameLabel = (Label) parentView.getControl("billname");
                DynamicObject employee = this.getModel().getDataEntity().getDynamicObject("employee");
                if (null != employee && null != billNameLabel) {
                    billNameLabel.setText(ResManager.loadKDString("%s的不出国（境）申请", "NotGACApplyMobViewPlugin_3", "sihc-soefam-formplugin", employee.getString("name")));
                }


                //设置申请人头像
                Image applierImg = ((Image) parentView.getControl("applierimg"));
                if (null != applierImg && null != employee) {
                    // The avatar is resolved from employee id to user id to avatar path. If there
                    // is no head sculpture or no user mapping, the image is cleared rather than
                    // left stale.
                    if (HRStringUtils.isNotEmpty(employee.getString("headsculpture"))) {
                        //人员id查询对应用户id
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
                // Sends the label and image changes made on the parent view to the client.
                this.getView().sendFormAction(this.getView().getParentView());
            }
            String formId = parentView == null ? null : parentView.getFormShowParameter().getFormId();
            // Inside the mobile approval page, details start collapsed only when the current node
            // name contains AuditTask; in every other case they start expanded.
            if (HRStringUtils.isNotEmpty(formId) && "wf_approvalpage_mob".equals(formId)) {
                String curNode = this.getView().getFormShowParameter().getCustomParam("CURNODE");
                this.retractInfoHandle(curNode != null && curNode.contains("AuditTask"));
            } else {
                this.retractInfoHandle(false);
            }
        } else {
            this.retractInfoHandle(false);
        }
        //释放锁
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            String entityId = parentView.getEntityId();
            if ("soefam_notgacapply_self".equals(entityId)) {
                MutexHelper.release(parentView);
            }
        }
        this.getView().setVisible(Boolean.TRUE, "baseinfoflex");
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // A person-name click is cancelled while an entry exists under this page id. Any other
        // outcome, including the first person-name click or a click on another key, writes that
        // entry. From then on, person-name clicks on this page stay blocked while the entry
        // remains.
        if ("personnameflex".equals(key) && distributeSessionlessCache.get(getView().getPageId()) != null) {
            evt.setCancel(true);
        } else {
            distributeSessionlessCache.put(getView().getPageId(), "personnameflex", 1);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        // Retract collapses the detail panels and launch expands them; the person-name key opens
        // the person-info page.
        if ("personnameflex".equals(key)) {
            FAApplicationService.showMobPersonInfoPage(this.getView());
        } else if ("retractflex".equals(key)) {
            this.retractInfoHandle(true);
        } else if ("launchflex".equals(key)) {
            this.retractInfoHandle(false);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Repeats the self-service lock release done at load, right before domodify runs, so it
        // happens ahead of the edit form opened in afterDoOperation.
        if ("domodify".equals(operateKey)) {
            IFormView parentView = this.getView().getParentView();
            if (parentView != null) {
                String entityId = parentView.getEntityId();
                if ("soefam_notgacapply_self".equals(entityId)) {
                    MutexHelper.release(parentView);
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        String pageNum;
        String entityId = this.getView().getEntityId();
        // The page number picks the mobile form: the self-service variant for
        // soefam_notgacapply_self, and the general one otherwise. It names the edit form for
        // domodify and is passed to the feedback page on delete.
        if ("soefam_notgacapply_self".equals(entityId)) {
            // 个人发起不出国（境） 显示为个人自助
            pageNum = "soefam_notgacself_m";
        } else {
            // 不出国（境）申请
            pageNum = "soefam_notgac_m";
        }
        // Each branch acts only on a non-null, successful result; a failed operation leaves the
        // current page as it is.
        if ("domodify".equals(operateKey)) {
            if (operationResult != null && operationResult.isSuccess()) {
                Long pkId = this.getModel().getDataEntity().getLong("id");

                MobileBillShowParameter showParameter = FOR_APPLY_FORM_SERVICE.getMobileShowParameter(pageNum, pkId,
                        ShowType.Floating, this);
                // Edit status is set explicitly because this page itself is always forced to VIEW
                // in preOpenForm.
                showParameter.setStatus(OperationStatus.EDIT);
                this.getView().showForm(showParameter);
            }
        } else if ("submit".equals(operateKey)) {
            if (operationResult != null && operationResult.isSuccess()) {
                // 操作成功后的处理
                Long pkId = this.getView().getModel().getDataEntity(true).getLong("id");

                MobileFormShowParameter showParameter = FOR_APPLY_FORM_SERVICE.getApplyFeedbackShowParam(pkId, "2", null,
                        ResManager.loadKDString("不出国（境）申请已提交，请耐心等待审批结果。", "NotGACApplyMobViewPlugin_0",
                                "sihc-soefam-formplugin"), this);
                this.getView().showForm(showParameter);
            }
        } else if ("delete".equals(operateKey)) {
            if (operationResult != null && operationResult.isSuccess()) {
                // No bill id is passed after deletion, only the page number and the deletion
                // message.
                MobileFormShowParameter showParameter = FOR_APPLY_FORM_SERVICE.getApplyFeedbackShowParam(null, "1",
                        pageNum, ResManager.loadKDString("您的不出国（境）申请已成功删除。",
                                "NotGACApplyMobViewPlugin_1", "sihc-soefam-formplugin"), this);
                this.getView().showForm(showParameter);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the childViewClose action closes this page; other callbacks have no effect here.
        if ("childViewClose".equals(actionId)) {
            // 关闭当前页面
            this.getView().close();
        }
    }

    /**
     * A true isRetract collapses the page: it hides retractflex and the detail panels and shows
     * launchflex, and false does the reverse. Business-field and plan-date visibility are
     * recomputed on every call, so the load-time calls in beforeBindData also serve as the initial
     * visibility refresh.
     */
    private void retractInfoHandle(boolean isRetract) {
        this.getView().setVisible(!isRetract, "retractflex");
        this.getView().setVisible(isRetract, "launchflex");
        this.getView().setVisible(!isRetract, "retractallinfoflex", "famaterialentityflex", "attachmentflex");
        // 设置业务字段的显示数据
        FOR_APPLY_FORM_SERVICE.setBusFieldVisData(this.getView());
        // For businesstype "1", the planned lend and return dates are shown only if some checked
        // visa-process row has applylend "1" and filpermanage is set. For every other type they
        // are always shown.
        if ("1".equals(this.getView().getModel().getValue("businesstype"))) {
            DynamicObjectCollection visAProcessEntity = this.getModel()
                    .getEntryEntity("visaprocessentity");
            Object filPerManage = this.getModel().getValue("filpermanage");
            List<DynamicObject> lendEntity = visAProcessEntity.stream()
                    .filter(entity -> entity.getBoolean("ischecked") && "1".equals(entity.getString("applylend")))
                    .collect(Collectors.toList());
            this.getView().setVisible(lendEntity.size() > 0 && filPerManage != null,
                    "planlenddateflex", "planreturndateflex");
        } else {
            this.getView().setVisible(Boolean.TRUE,
                    "planlenddateflex", "planreturndateflex");
        }
        // Runs only on an expanded page, so a folded page keeps famaterialentityflex hidden.
        if (!isRetract) {
            FOR_APPLY_FORM_SERVICE.setFaMaterialVis(this.getView());
        }
    }

}
