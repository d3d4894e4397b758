/*
 * Clears the default value of the common filter columns for org.id and org.name when the list's
 * filter container is initialised, so the list opens without a preset organisation filter.
 */
package kd.sihc.soefam.formplugin.web.common;

import java.util.List;

import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;

/**
 * description: 清空业务组织归属的默认值
 */
public final class OrgDefaultValueListPlugin extends HRDynamicListBasePlugin {
	
	@Override
	public void filterContainerInit(FilterContainerInitArgs filterContainerInitArgs) {
		super.filterContainerInit(filterContainerInitArgs);
		// 将默认过滤条件“组织归属”置空
		List<FilterColumn> commonFilterColumns = filterContainerInitArgs.getCommonFilterColumns();
		for (FilterColumn column : commonFilterColumns) {
			String fieldName = column.getFieldName();
			if ("org.id".equals(fieldName) || "org.name".equals(fieldName)) {
				column.setDefaultValue("");
			}
		}
	}
}
