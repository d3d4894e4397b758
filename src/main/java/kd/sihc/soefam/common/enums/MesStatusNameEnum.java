/*
 * Pairs each message send status code, 0 to 2, with its display text; valueByKey turns a stored
 * code back into its constant.
 */
package kd.sihc.soefam.common.enums;

/**
 * 消息发送状态
 */
public enum MesStatusNameEnum {

    FAIL("0", "发送失败"),
    SENDING("1", "发送中"),
    SUCCESS("2", "发送成功");

    private final String key;
    private final String desc;

    MesStatusNameEnum(String key, String desc) {
        this.key = key;
        this.desc = desc;
    }

    /** 按状态值取状态，未知时为 null */
    public static MesStatusNameEnum valueByKey(String key) {
        // Scans in declaration order; for example, "2" returns SUCCESS, while null or "3" returns
        // null.
        for (MesStatusNameEnum value : values()) {
            if (value.key.equals(key)) {
                return value;
            }
        }
        return null;
    }

    public String getKey() {
        return key;
    }

    public String getDesc() {
        return desc;
    }
}
