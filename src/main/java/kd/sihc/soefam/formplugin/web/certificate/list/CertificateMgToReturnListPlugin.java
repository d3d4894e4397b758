/*
 * After a successful "returnremain" operation on the list, opens a reminder form built by
 * MesReminderFormService for the ids that succeeded, and refreshes the list once that form closes.
 * The close callback id "CALLBACK_REFRESH" connects the two steps: doOperationHelper attaches it
 * to the form and closedCallBack acts only when it matches.
 */
package kd.sihc.soefam.formplugin.web.certificate.list;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.sihc.soefam.business.formservice.MesReminderFormService;

/**
 * <p>
 * 证书管理-待归还:列表插件
 *
 * @title: CertificateMgToReturnListPlugin
 */
public final class CertificateMgToReturnListPlugin extends AbstractListPlugin{

    /**
     * 服务-消息提醒-表单服务
     */
    private static final MesReminderFormService MESREMINDERFORMSERVICE = new MesReminderFormService();

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        // A missing or failed operation result skips the reminder form completely.
        if (operationResult != null && operationResult.isSuccess()) {
            doOperationHelper(args);
        }
    }

    private void doOperationHelper(AfterDoOperationEventArgs args) {
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // Only the ids that succeeded are passed on. Each one is cast to Long, so a primary key of
        // any other type throws ClassCastException.
        List<Long> idList = args.getOperationResult().getSuccessPkIds()
                .stream()
                .map(value -> (Long) value)
                .collect(Collectors.toList());
        if ("returnremain".equals(operateKey)) {
            // 提醒页面初始化
            FormShowParameter mesRemFormShowPara = MESREMINDERFORMSERVICE.getMesRemFormShowPara(new CloseCallBack(this, "CALLBACK_REFRESH"), "returnremain", idList);
            getView().showForm(mesRemFormShowPara);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Callbacks with other action ids are ignored. The refresh reloads the list so the rows
        // show what the reminder form changed.
        if ("CALLBACK_REFRESH".equals(actionId)) {
            getView().invokeOperation("refresh");
        }
    }
}
