/*
 * Guards the self-service list of business trip abroad applications. It removes the organisation
 * columns from the common filter. Before the "new" operation runs, it checks that the current user
 * maps to an employee, passes the primary-assignment check and has no application already in
 * progress.
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;

/**
 * <p>
 * 因公出国（境）申请单自助列表插件
 *
 */
public final class OnBusAbroadSelfListPlugin extends HRDynamicListBasePlugin {

    /**
     * Shared by all instances and obtained once from ServiceFactory when the class loads.
     */
    private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE = ServiceFactory.getService(FaApplyQueryService.class);

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // After the base columns are built, the "org.id" and "org.name" entries are removed by
        // field name; every other common filter column is kept.
        super.filterContainerInit(args);
        // 移除公共筛选中的组织字段
        args.getCommonFilterColumns().removeIf(x -> "org.id".equals(x.getFieldName()) || "org.name".equals(x.getFieldName()));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // 新增
        if ("new".equals(operateKey)) {
            // The employee is looked up by the current request's user id. A null result means no
            // employee is linked, so the new operation is cancelled with an error.
            DynamicObject employeeByUser = IEmployeeWrapperService.getInstance().queryEmployeeByUser(RequestContext.get().getCurrUserId());
            if (employeeByUser == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("获取人员信息异常，请联系管理员。", "OnBusAbroadSelfListPlugin_0", "sihc-soefam-formplugin"));
                args.setCancel(true);
                return;
            } else {
                // The check receives args and the view as well as the employee. When it returns
                // false, this method stops without its own cancel or message and skips the
                // in-progress check.
                boolean isCheckPass = FA_APPLY_QUERY_SERVICE.checkPrimaryAssignmentInfo(args,employeeByUser, getView());
                if (!isCheckPass) {
                    return;
                }
            }
            // 已有进行中的申请时不能再次发起
            DynamicObject[] applicants = FA_APPLY_QUERY_SERVICE.getExistOnBusAbrApplicant(employeeByUser.getLong("id"),
                    "C", null);
            // Any non-empty result blocks the operation, and the message names only the first
            // returned bill number.
            if (applicants != null && applicants.length > 0) {
                this.getView().showErrorNotification(ResManager.loadKDString("您当前已有进行中的因公出国（境）申请单“%s”，不能再次发起申请。", "OnBusAbroadSelfListPlugin_1", "sihc-soefam-formplugin", applicants[0].getString("billno")));
                args.setCancel(true);
            }
        }
    }
}
