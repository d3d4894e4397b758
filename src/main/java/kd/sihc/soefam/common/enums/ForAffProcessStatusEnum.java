/*
 * Maps the completed and terminated processing states to their stored codes, B and C, which are
 * read through getKey.
 */
package kd.sihc.soefam.common.enums;

/**
 * 外事申请办理状态
 */
public enum ForAffProcessStatusEnum {

    /** 已完成 */
    STATUS_COMP("B"),
    /** 已终止 */
    STATUS_TERM("C");

    private final String key;

    ForAffProcessStatusEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
