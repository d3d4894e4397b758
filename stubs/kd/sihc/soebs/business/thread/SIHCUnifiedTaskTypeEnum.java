// Stand-in for the base-service library's kinds of background task (kd.sihc.soebs.business.thread).
package kd.sihc.soebs.business.thread;

public enum SIHCUnifiedTaskTypeEnum {
    SOEFAM_CERT_LOAD, SOEFAM_MENU_LOAD
}
