/*
 * Ties each certificate manage status to the one-letter code stored in data; getKey yields that
 * code for filters and comparisons.
 */
package kd.sihc.soefam.common.enums;

/**
 * 证照管理状态
 */
public enum CertManageStatusEnum {

    /** 保管中 */
    STATUS_SAVE("A"),
    /** 待借出 */
    STATUS_TOLENTOUT("B"),
    /** 待归还 */
    STATUS_TORETURN("C");

    private final String key;

    CertManageStatusEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
