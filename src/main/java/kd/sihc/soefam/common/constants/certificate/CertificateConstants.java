package kd.sihc.soefam.common.constants.certificate;

/**
 * 证照常量
 */
public interface CertificateConstants {

    /** 证照 */
    String ENTITY_CERTIFICATE = "soefam_certificate";

    /** 证件信息 */
    String ENTITY_CERTINFO = "soefam_certinfo";

    /** 证照借出登记 */
    String ENTITY_CERTLENTOUTREG = "soefam_certlentoutreg";

    /** 证照归还登记 */
    String ENTITY_CERTRETURNREG = "soefam_certreturnreg";

    /** 页面缓存：当前登记行的证照类型 id */
    String CACHE_CONCERT_TYPE_ID = "cache_concert_type_id";

    /** 页面缓存：为 "true" 时照片由程序回填，不做识别 */
    String CACHE_NO_CHANGE = "noChange";
}
