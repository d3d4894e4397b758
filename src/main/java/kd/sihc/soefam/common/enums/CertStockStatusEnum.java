/*
 * Ties each certificate stock status to its one-letter stored code, A through D; getKey returns
 * that code for queries.
 */
package kd.sihc.soefam.common.enums;

/**
 * 证照库存状态
 */
public enum CertStockStatusEnum {

    /** 未入库 */
    STATUS_NOTIN("A"),
    /** 在库 */
    STATUS_IN("B"),
    /** 待出库 */
    STATUS_TOOUT("C"),
    /** 已出库 */
    STATUS_OUT("D");

    private final String key;

    CertStockStatusEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
