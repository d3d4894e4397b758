package kd.sihc.soefam.formplugin.web.manageorg;

import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;

/**
 * 管理机构过滤列表插件
 */
public final class ManageOrgFilterListPlugin extends HRDynamicListBasePlugin {
}
