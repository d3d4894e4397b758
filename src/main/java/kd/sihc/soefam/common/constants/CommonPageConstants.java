package kd.sihc.soefam.common.constants;

/**
 * 页面通用常量
 */
public interface CommonPageConstants {
}
