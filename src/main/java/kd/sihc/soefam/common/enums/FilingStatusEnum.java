/*
 * Ties each filing status to its one-letter stored code, which is exposed as a public final field
 * rather than through a getter.
 */
package kd.sihc.soefam.common.enums;

/**
 * 备案人员的备案状态（soefam_filpermanage.filingstatus）
 */
public enum FilingStatusEnum {
    /** 未备案 */
    UNREGISTERED("A"),
    /** 已备案 */
    RECORDED("B"),
    /** 待解除备案 */
    PEND_TERM_FILING("C"),
    /** 已解除备案 */
    CANCEL_FILING("D");

    public final String code;

    FilingStatusEnum(String code) {
        this.code = code;
    }
}
