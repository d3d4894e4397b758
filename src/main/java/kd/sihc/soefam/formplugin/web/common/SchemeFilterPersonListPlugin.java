/*
 * When an F7 selector in the filter panel would open hrpi_personf7query, the query entity is
 * switched to hrpi_person; any other referenced entity is left unchanged.
 */
package kd.sihc.soefam.formplugin.web.common;

import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;

/**
 * description: 过滤面板人员F7的查询实体由hrpi_personf7query替换为hrpi_person
 */
public final class SchemeFilterPersonListPlugin extends HRDynamicListBasePlugin {
	
	public static final String HRPI_PERSONF_7_QUERY = "hrpi_personf7query";
	public static final String HRPI_PERSON = "hrpi_person";
	@Override
	public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
		super.filterContainerBeforeF7Select(args);
		String refEntityId = args.getRefEntityId();
		if (HRPI_PERSONF_7_QUERY.equals(refEntityId)) {
			args.setRefEntityId(HRPI_PERSON);
		}
	}
}
