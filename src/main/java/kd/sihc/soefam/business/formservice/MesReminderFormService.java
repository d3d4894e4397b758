/*
 * Builds the show parameters for the message-reminder dialog and for a child page embedded in a
 * container. Both pass the reminder operation type under "parameteroptype" and the certificate ids
 * under "id", and both attach the caller's close callback, so the caller's plugin hears when the
 * page closes. Neither method shows the form; the caller does that with the returned parameter.
 * The static map ties each reminder operation key to a message-template scenario id.
 */
package kd.sihc.soefam.business.formservice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.sihc.soefam.common.constants.certificate.CertOperateKeyConstants;

/**
 * 消息提醒表单服务
 */
public class MesReminderFormService {

    /**
     * 提醒操作对应的消息模板使用场景id
     */
    public static final Map<String, Long> STATUS_NUMBER_MAPPING = new HashMap<>(8);

    /**
     * 消息提醒弹窗
     */
    private static final String MES_REMINDER_FORM = "soefam_mesreminder";

    static {
        // Each reminder key maps to a fixed scenario id from 1 to 5. The map is filled once when
        // the class loads, and get with any other key returns null.
        STATUS_NUMBER_MAPPING.put(CertOperateKeyConstants.INSTOREREMIN, 1L);
        STATUS_NUMBER_MAPPING.put(CertOperateKeyConstants.RECREMAIN, 2L);
        STATUS_NUMBER_MAPPING.put(CertOperateKeyConstants.RETURNREMAIN, 3L);
        STATUS_NUMBER_MAPPING.put(CertOperateKeyConstants.REPREMAIN, 4L);
        STATUS_NUMBER_MAPPING.put(CertOperateKeyConstants.OUTREMAIN, 5L);
    }

    /**
     * 消息提醒弹窗的显示参数：提醒类型与证照 id
     */
    public FormShowParameter getMesRemFormShowPara(CloseCallBack closeCallBack, String opType, List<Long> certificateIds) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(MES_REMINDER_FORM);
        // The page opens modal, so the close callback set below fires when the user closes the
        // dialog.
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("parameteroptype", opType);
        // The list is handed over as it is; the opened page reads it back under the key "id".
        parameter.setCustomParam("id", certificateIds);
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }

    /**
     * 嵌入弹窗容器的子页面（如已选人员），页面id为父页面id加当前用户id，父页面据此找到它
     */
    public FormShowParameter getFormShowParameter(IFormView parentView, String opType, String formId, String targetKey,
                                                  CloseCallBack closeCallBack, List<Long> certIds) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // The page id is the parent page id followed by the current user id as text. For example,
        // parent "abc" and user 100 give "abc100". The same parent and user always produce the
        // same id, which is how the parent finds this page.
        parameter.setPageId(parentView.getPageId() + RequestContext.get().getCurrUserId());
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The target key names the container control in the parent view where this page renders.
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.setCustomParam("parameteroptype", opType);
        parameter.setCustomParam("id", certIds);
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }
}
