package kd.sihc.soefam.common.constants.certificate;

/**
 * 消息提醒常量
 */
public interface MesReminderConstants {

    /** 已选人员页面缓存：所选证照id的JSON数组 */
    String PAGE_CACHE_FIL_PER_ID = "filperid";

    /** 已选人员单据体 */
    String ENTRY_SELECT_PERSON = "entryentity";
}
