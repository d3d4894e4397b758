package kd.sihc.soefam.common.constants.filingspersonmg;

/**
 * 备案人员管理常量
 */
public interface FilPersonManageConstants {
}
