/*
 * Blocks opening a row through the employee_name hyperlink while a modify lock is held on that
 * record. The click handler picks which lock entity to check from the list's bill form id. It asks
 * LockApplicationService for lock holders of the current row's primary key and passes the result
 * to mutexMessage. mutexMessage tells the user who is editing and cancels the click.
 */
package kd.sihc.soefam.formplugin.web.notgacapply;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soefam.business.application.service.lock.LockApplicationService;

/**
 * 不出国（境）申请功能 List 列表插件
 */
public final class NotGACApplyListPlugin extends HRDynamicListBasePlugin {

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        ListView view = (ListView) this.getView();
        if ("employee_name".equals(fieldName)) {
            // The soefam_notgacapply list checks locks on soefam_notgacapply_self. Any other form
            // id checks soefam_notgacapply.
            if (view.getBillFormId().equals("soefam_notgacapply")) {
                DynamicObject[] mutexDys = LockApplicationService.checkHasMutex("soefam_notgacapply_self",
                    Collections.singletonList(view.getCurrentSelectedRowInfo().getPrimaryKeyValue()), "modify");
                mutexMessage(args, mutexDys);
            } else {
                DynamicObject[] mutexDys = LockApplicationService.checkHasMutex("soefam_notgacapply",
                    Collections.singletonList(view.getCurrentSelectedRowInfo().getPrimaryKeyValue()), "modify");
                mutexMessage(args, mutexDys);
            }
        }
    }

    /**
     * A null or empty lock result leaves the click alone. Only the first holder is reported. A
     * client of web picks the PC message and any other value picks the mobile message, each filled
     * with that holder's user name.
     */
    public void mutexMessage(HyperLinkClickArgs args, DynamicObject[] mutexDys) {
        if (mutexDys == null || mutexDys.length == 0) {
            return;
        }
        String client = mutexDys[0].getString("client");
        if ("web".equals(client)) {
            this.getView().showErrorNotification(ResManager.loadKDString("%s正在PC端编辑该记录，请稍后再试。",
                "NotGACApplyListPlugin_2", "sihc-soefam-formplugin", mutexDys[0].getString("user.name")));
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("%s正在移动端编辑该记录，请稍后再试。",
                "NotGACApplyListPlugin_3", "sihc-soefam-formplugin", mutexDys[0].getString("user.name")));
        }
        // Cancelling stops the hyperlink from opening the locked record.
        args.setCancel(true);
    }
}
