package kd.sihc.soefam.common.constants.certificate;

/**
 * 证照外事记录常量
 */
public interface CertificateFRecConstants {

    /** 布局页面中记录尚未加载完成的外事记录序号（JSON） */
    String JSON_STR = "jsonstr";
}
