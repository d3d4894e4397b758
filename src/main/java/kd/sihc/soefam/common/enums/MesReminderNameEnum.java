/*
 * Pairs each certificate reminder operation key with the popup title shown for it; valueByKey
 * finds the type for an operation key, and getDesc gives its title.
 */
package kd.sihc.soefam.common.enums;

import kd.sihc.soefam.common.constants.certificate.CertOperateKeyConstants;

/**
 * 消息提醒类型：提醒操作与弹窗标题
 */
public enum MesReminderNameEnum {

    INSTORE(CertOperateKeyConstants.INSTOREREMIN, "证照入库提醒"),
    RECEIVE(CertOperateKeyConstants.RECREMAIN, "证照领取提醒"),
    RETURN(CertOperateKeyConstants.RETURNREMAIN, "证照归还提醒"),
    REPLACE(CertOperateKeyConstants.REPREMAIN, "证照补办提醒"),
    OUT(CertOperateKeyConstants.OUTREMAIN, "证照出库提醒");

    private final String key;
    private final String desc;

    MesReminderNameEnum(String key, String desc) {
        this.key = key;
        this.desc = desc;
    }

    /** 按提醒操作取类型，未知时为 null */
    public static MesReminderNameEnum valueByKey(String key) {
        // A linear scan over the five values; a null or unmatched key falls through to null,
        // because equals on a constant's key never throws.
        for (MesReminderNameEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }

    public String getDesc() {
        return desc;
    }
}
