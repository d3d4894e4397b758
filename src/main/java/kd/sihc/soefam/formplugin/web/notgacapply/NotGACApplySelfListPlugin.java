/*
 * Self-service list for not-going-abroad applications. setFilter delegates to FAApplicationService
 * so the list shows the user's own records. Before a new bill opens, beforeDoOperation resolves
 * the current user's employee. It then runs the primary assignment check and the duplicate
 * applicant check in that order. It cancels the operation with a message when the employee is
 * missing or a duplicate exists.
 */
package kd.sihc.soefam.formplugin.web.notgacapply;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soefam.business.formservice.faapplication.FAApplicationService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;

/**
 * List plugin for employees' own applications. Its filter comes from selfSetFilterHandle. New
 * applications are allowed only after three checks pass: the user maps to an employee, the primary
 * assignment check passes, and no application of type A is already in progress.
 */
public final class NotGACApplySelfListPlugin extends HRDynamicListBasePlugin {
    private static final Log LOG = LogFactory.getLog(NotGACApplySelfListPlugin.class);
    private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE = ServiceFactory.getService(FaApplyQueryService.class);
    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        FAApplicationService.selfSetFilterHandle(evt);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Only the new operation is checked. Every other operation key goes through without these
        // lookups.
        if ("new".equals(operateKey)) {
            Long userId = RequestContext.get().getCurrUserId();
            DynamicObject employeeByUser = IEmployeeWrapperService.getInstance().queryEmployeeByUser(userId);
            // No employee linked to the current user id is logged with that id and shown as an
            // error, and the new operation is cancelled.
            if (employeeByUser == null) {
                LOG.info("getEmployee is fail,employee is not exists userId : {}",userId);
                getView().showErrorNotification(ResManager.loadKDString("获取人员信息异常，请联系管理员。","NotGACApplySelfListPlugin_0","sihc-soefam-formplugin"));
                args.setCancel(true);
            } else {
                // args is passed in. On a false result this handler stops without cancelling or
                // messaging itself.
                boolean isCheckPass = FA_APPLY_QUERY_SERVICE.checkPrimaryAssignmentInfo(args, employeeByUser, getView());
                if (! isCheckPass) {
                    return;
                }
                // The bill id is null because no bill exists yet, and applyformtype is fixed to A.
                DynamicObject sameApplicantBill = FA_APPLY_QUERY_SERVICE.isExistSameApplicant(employeeByUser.getLong("id"), "A", null);
                if (sameApplicantBill != null) {
                    getView().showErrorNotification(ResManager.loadKDString("您当前已有进行中的不出国（境）申请单“%s”，不能再次发起申请。","NotGACApplySelfListPlugin_1","sihc-soefam-formplugin",
                            sameApplicantBill.getString("billno")));
                    args.setCancel(true);
                }
            }
        }
    }
}
