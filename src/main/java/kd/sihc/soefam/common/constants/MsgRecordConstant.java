package kd.sihc.soefam.common.constants;

/**
 * 提醒记录常量
 */
public interface MsgRecordConstant {

    /** 提醒记录 */
    String SOEFAM_REMINDERRECORD = "soefam_reminderrecord";
}
