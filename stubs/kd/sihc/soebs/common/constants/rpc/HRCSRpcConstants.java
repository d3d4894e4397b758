// Stand-in for the base-service library's constants of calls to the HR common service (kd.sihc.soebs.common.constants.rpc).
package kd.sihc.soebs.common.constants.rpc;

public interface HRCSRpcConstants {

    /** 业务类型：外事管理 */
    Long BIZ_TYPE = 1090L;

    /** 业务对象类型 */
    String BIZ_OBJ_TYPE = "soefam_faapplication";
}
