package kd.sihc.soefam.common.constants;

/**
 * 提醒记录常量
 */
public interface MsgRecordConstant {

    /** 提醒记录 */
    String SOEFAM_REMINDERRECORD = "soefam_reminderrecord";

    /** 发送状态：发送中 */
    String SEND_STATUS_SENDING = "1";
}
