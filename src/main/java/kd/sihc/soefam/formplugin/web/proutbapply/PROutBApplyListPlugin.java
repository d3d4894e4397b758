/*
 * Checks, on the private-trip-abroad application list, whether a record is locked for editing
 * before its employee link opens. Clicking employee_name looks up a mutex lock on the selected
 * record for the modify operation. mutexMessage then names the user holding the lock and cancels
 * the click.
 */
package kd.sihc.soefam.formplugin.web.proutbapply;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soefam.business.application.service.lock.LockApplicationService;

/**
 * description: 因私出国（境）申请列表插件
 *
 */
public final class PROutBApplyListPlugin extends HRDynamicListBasePlugin {

    @Override
    public void billListHyperLinkClick(final HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        final String fieldName = args.getFieldName();
        final ListView view = (ListView) this.getView();
        if ("employee_name".equals(fieldName)) {
            //点击人员链接打开详情界面
            //互斥校验
            if (view.getBillFormId().equals("soefam_proutbapply")) {
                final DynamicObject[] mutexDys = LockApplicationService.checkHasMutex("soefam_proutbapply_self", Collections.singletonList(view.getCurrentSelectedRowInfo().getPrimaryKeyValue()), "modify");
                mutexMessage(args, mutexDys);
            } else {
                final DynamicObject[] mutexDys = LockApplicationService.checkHasMutex("soefam_proutbapply", Collections.singletonList(view.getCurrentSelectedRowInfo().getPrimaryKeyValue()), "modify");
                mutexMessage(args, mutexDys);
            }
        }
    }

    /**
     * 存在互斥时提示编辑中的用户信息并取消操作
     */
    public void mutexMessage(final HyperLinkClickArgs args, final DynamicObject[] mutexDys){
        if (mutexDys == null || mutexDys.length == 0) {
            return;
        }
        // Only the first lock record is reported; a client value of web is shown as the PC page,
        // and anything else is shown as mobile.
        final String client = mutexDys[0].getString("client");
        if ("web".equals(client)) {
            this.getView().showErrorNotification(ResManager.loadKDString("%s正在PC端编辑该记录，请稍后再试。", "NotGACApplyListPlugin_2", "sihc-soefam-formplugin", mutexDys[0].getString("user.name")));
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("%s正在移动端编辑该记录，请稍后再试。", "NotGACApplyListPlugin_3", "sihc-soefam-formplugin", mutexDys[0].getString("user.name")));
        }
        // Cancelling the event stops the link click from going any further.
        args.setCancel(true);
    }
}
