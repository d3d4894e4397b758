package kd.sihc.soefam.business.formservice;

import java.util.List;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 消息提醒表单服务
 */
public class MesReminderFormService {

    /**
     * 消息提醒弹窗
     */
    private static final String MES_REMINDER_FORM = "soefam_mesreminder";

    /**
     * 消息提醒弹窗的显示参数：提醒类型与证照 id
     */
    public FormShowParameter getMesRemFormShowPara(CloseCallBack closeCallBack, String opType, List<Long> certificateIds) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(MES_REMINDER_FORM);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("parameteroptype", opType);
        parameter.setCustomParam("id", certificateIds);
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }
}
