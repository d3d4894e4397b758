/*
 * Pins the employee avatar and employee name columns of the list so they stay fixed while the
 * other columns scroll.
 */
package kd.sihc.soefam.formplugin.web.faapplication;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;

public final class FACommonListPlugin extends HRDynamicListBasePlugin {

	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		super.beforeCreateListColumns(args);
		// 锁定头像、姓名列
		List<String> fixedColumnList = new ArrayList<>(10);
		fixedColumnList.add("employee.headsculpture");
		fixedColumnList.add("employee.name");
		// Both keys are looked up among this list's columns, and the result is used without a
		// check.
		fixedColumnList.forEach(e -> args.getListColumn(e).setFixed(true));
	}
}
