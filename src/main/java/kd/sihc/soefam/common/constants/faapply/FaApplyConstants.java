package kd.sihc.soefam.common.constants.faapply;

/**
 * 出国（境）申请常量
 */
public interface FaApplyConstants {

    /** 外事申请单（各类申请共用的单据） */
    String FA_APPLICATION = "soefam_faapplication";

    /** 内邀人员分录 */
    String VIS_PERSON_ENTITY = "vispersonentity";

    /** 材料清单分录 */
    String FA_MATERIAL_ENTITY = "famaterialentity";
}
