package kd.sihc.soefam.common.constants.faapply;

/**
 * 出国（境）申请常量
 */
public interface FaApplyConstants {
}
