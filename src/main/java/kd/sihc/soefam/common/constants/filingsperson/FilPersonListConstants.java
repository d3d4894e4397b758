package kd.sihc.soefam.common.constants.filingsperson;

/**
 * 备案人员名单常量
 */
public interface FilPersonListConstants {
}
