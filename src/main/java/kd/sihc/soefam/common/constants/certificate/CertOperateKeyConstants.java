package kd.sihc.soefam.common.constants.certificate;

/**
 * 证照提醒操作编码
 */
public interface CertOperateKeyConstants {

    /** 入库提醒 */
    String INSTOREREMIN = "instoreremin";
    /** 领取提醒 */
    String RECREMAIN = "recremain";
    /** 归还提醒 */
    String RETURNREMAIN = "returnremain";
    /** 补办提醒 */
    String REPREMAIN = "repremain";
    /** 出库提醒 */
    String OUTREMAIN = "outremain";
}
