/*
 * List plugin that, after a successful reminder operation, opens the reminder form for the rows
 * that succeeded and refreshes the list once that form closes. The operation key selects the kind
 * of reminder and is passed unchanged to MesReminderFormService. Other operations are ignored.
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
 * soefam_certificate 证照信息管理-申请&归档&使用&借出 list 页面
 */
public final class CertificateMgReceivedListPlugin extends AbstractListPlugin{
    private static final MesReminderFormService MESREMINDERFORMSERVICE = new MesReminderFormService();

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        OperationResult operationResult = args.getOperationResult();
        if (operationResult != null && operationResult.isSuccess()) {
            doOperationHelper(args);
        }
    }

    private void doOperationHelper(AfterDoOperationEventArgs args) {
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // Successful primary keys are cast to Long, so they must be Long values or the cast
        // throws.
        List<Long> idList = args.getOperationResult().getSuccessPkIds().stream().map(value -> (Long) value).collect(Collectors.toList());
        // The cases differ only in the key passed on. For example, recremain succeeding on ids 1
        // and 2 opens the recremain reminder form for [1, 2].
        switch (operateKey) {
            case "recremain":
                // 入库提醒
                FormShowParameter recMesRemFormShowPara = MESREMINDERFORMSERVICE
                        .getMesRemFormShowPara(new CloseCallBack(this, "CALLBACK_REFRESH"), "recremain", idList);
                getView().showForm(recMesRemFormShowPara);
                break;
            case "outremain":
                // 出库提醒
                FormShowParameter outMesRemFormShowPara = MESREMINDERFORMSERVICE
                        .getMesRemFormShowPara(new CloseCallBack(this, "CALLBACK_REFRESH"), "outremain", idList);
                getView().showForm(outMesRemFormShowPara);
                break;
            case "returnremain":
                // 归还提醒
                FormShowParameter returnMesRemFormShowPara = MESREMINDERFORMSERVICE
                        .getMesRemFormShowPara(new CloseCallBack(this, "CALLBACK_REFRESH"), "returnremain", idList);
                getView().showForm(returnMesRemFormShowPara);
                break;
            case "repremain":
                // 补办提醒
                FormShowParameter repMesRemFormShowPara = MESREMINDERFORMSERVICE
                        .getMesRemFormShowPara(new CloseCallBack(this, "CALLBACK_REFRESH"), "repremain", idList);
                getView().showForm(repMesRemFormShowPara);
                break;
            default:
                break;
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // The list is reloaded only when a reminder form opened in doOperationHelper closes, since
        // those are the only forms here given CALLBACK_REFRESH.
        if ("CALLBACK_REFRESH".equals(actionId)) {
            getView().invokeOperation("refresh");
        }
    }
}
