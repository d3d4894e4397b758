package kd.sihc.soefam.common.constants.filingsperson;

/**
 * 备案人员常量
 */
public interface FilPersonConstants {
}
