/*
 * List plugin for abroad applications. It pins two columns and, before a group-name hyperlink
 * opens a record, checks for a modify lock held on the paired entity. beforeCreateListColumns runs
 * once while columns are built. billListHyperLinkClick runs on each click and relies on
 * mutexMessage to report the lock and cancel the open.
 */
package kd.sihc.soefam.formplugin.web.onbusabroadapply;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.sihc.soefam.business.application.service.lock.LockApplicationService;
import kd.sihc.soefam.common.constants.faapply.FaApplyConstants;

/**
 * @Description 出国申请动态表单列表插件
 */
public final class OnBusAbroadListPlugin extends HRDynamicListBasePlugin implements FaApplyConstants {

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {

        super.beforeCreateListColumns(args);
        // 设置固定列
        List<String> fixedColumnList = new ArrayList<>(10);

        fixedColumnList.add("groupname");

        fixedColumnList.add("abrtaskprop.name");

        // Every key in fixedColumnList is pinned so it stays in place when the grid scrolls
        // sideways. More columns can be pinned by appending their keys above.
        fixedColumnList.forEach(column -> args.getListColumn(column).setFixed(true));

    }

    @Override
    public void billListHyperLinkClick(final HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        ListView view = (ListView) this.getView();
        if ("groupname".equals(fieldName)) {
            // The lock is looked up on the other entity, not the one this list shows. A
            // soefam_onbusabroad list checks soefam_onbusabroad_self, and any other list checks
            // soefam_onbusabroad, always for the single row currently selected.
            if (view.getBillFormId().equals("soefam_onbusabroad")) {
                DynamicObject[] mutexDys = LockApplicationService.checkHasMutex("soefam_onbusabroad_self", Collections.singletonList(view.getCurrentSelectedRowInfo().getPrimaryKeyValue()), "modify");
                mutexMessage(args, mutexDys);
            } else {
                DynamicObject[] mutexDys = LockApplicationService.checkHasMutex("soefam_onbusabroad", Collections.singletonList(view.getCurrentSelectedRowInfo().getPrimaryKeyValue()), "modify");
                mutexMessage(args, mutexDys);
            }

        }
    }

    public void mutexMessage(HyperLinkClickArgs args, DynamicObject[] mutexDys) {
        // A null or empty lock result lets the click go ahead. Otherwise the first lock holder's
        // user name fills the message and the hyperlink open is cancelled.
        if (mutexDys != null && mutexDys.length != 0) {
            this.getView().showErrorNotification(ResManager.loadKDString("%s正在PC端编辑该记录，请稍后再试。", "OnBusAbroadListPlugin_0", "sihc-soefam-formplugin", mutexDys[0].getString("user.name")));
            args.setCancel(true);

        }
    }


}
