/*
 * Backs the list of the user's own private outbound applications. It narrows the list rows and
 * guards the "new" operation. Before a bill is created, it finds the employee linked to the
 * current user and stops with an error if there is none. It then lets FA_APPLY_QUERY_SERVICE check
 * the primary assignment. Finally, it blocks creation when isExistSameApplicant returns an
 * existing bill for that employee with type "B".
 */
package kd.sihc.soefam.formplugin.web.proutbapply;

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
 * 因私出国（境）申请
 */
public final class PROutBApplySelfListPlugin  extends HRDynamicListBasePlugin {

    private static final Log LOG = LogFactory.getLog(PROutBApplySelfListPlugin.class);
    private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE = ServiceFactory.getService(FaApplyQueryService.class);

    @Override
    public void setFilter(SetFilterEvent evt) {
        // The base plugin handles the event first, and the FAApplicationService self-filter
        // handler then runs on the same event object.
        super.setFilter(evt);
        FAApplicationService.selfSetFilterHandle(evt);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The cast assumes every operation reaching this list is a FormOperate; only the "new" key
        // gets the checks below.
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if ("new".equals(operateKey)) {
            // 操作人员
            Long userId = RequestContext.get().getCurrUserId();
            // 查询用户对应的人员
            DynamicObject employeeByUser = IEmployeeWrapperService.getInstance().queryEmployeeByUser(userId);
            // If no employee is linked to the user, the failure is logged with the user id, an
            // error is shown, and the operation is cancelled.
            if (employeeByUser == null) {
                LOG.info("getEmployee is fail,employee is not exists userId : {}",userId);
                getView().showErrorNotification(ResManager.loadKDString("获取人员信息异常，请联系管理员。", "NotGACApplySelfListPlugin_0", "sihc-soefam-formplugin"));
                args.setCancel(true);
            } else {
                // The service receives args and the view, so any message or cancel for a failed
                // assignment check happens inside it; this method only stops before the duplicate
                // check.
                boolean isCheckPass = FA_APPLY_QUERY_SERVICE.checkPrimaryAssignmentInfo(args,employeeByUser,this.getView());
                if(!isCheckPass){
                   return;
                }
                // Passes the employee id, the type "B" and null. A non-null result is an existing
                // bill, and its billno is put into the error text before the operation is
                // cancelled.
                DynamicObject sameApplicantBill = FA_APPLY_QUERY_SERVICE.isExistSameApplicant(employeeByUser.getLong("id"), "B", null);
                if(sameApplicantBill != null){
                    getView().showErrorNotification(ResManager.loadKDString("您当前已有进行中的因私出国（境）申请单“%s”，不能再次发起申请。", "PROutBApplySelfListPlugin_0", "sihc-soefam-formplugin",sameApplicantBill.getString("billno")));
                    args.setCancel(true);
                }
            }
        }
    }
}
