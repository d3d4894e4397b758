/*
 * Fills two combined date columns of a list from the application bills named by the faIds custom
 * parameter. For each packaged cell it loads the planned dates of those bills and keys them by id
 * text. It then finds the row's bill and writes that bill's date as a yyyy/MM/dd display value.
 */
package kd.sihc.soefam.formplugin.web.faapplication;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.sihc.soefam.business.domain.faapply.FaApplyDomainService;

/**
 * @description: 列表插件，按申请单的计划日期填充日期列的显示值
 */
public final class FaApplicationMgListPlugin extends AbstractListPlugin {

	private static final FaApplyDomainService FAAPPLYDOMAINSERVICE = new FaApplyDomainService();

	/**
	 * 日期列显示格式，每个列表插件实例一个，不在线程间共用
	 */
	private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");

	@Override
	public void packageData(PackageDataEvent pkd) {

		super.packageData(pkd);

		AbstractColumnDesc columnDesc = (AbstractColumnDesc)pkd.getSource();

		String fieldKey = columnDesc.getFieldKey();
		//获取行主键
		Object pkValue  = pkd.getRowData().getPkValue();

		// faIds is read from the form's show parameters, so the list has to be opened with that
		// parameter set.
		List<Long> faids = this.getView().getFormShowParameter().getCustomParam("faIds");

		List<String> propList = Arrays.asList(
				"planlenddate", "planreturndate",
				"planleavedate", "planbackdate",
				"id");
		String properties = String.join(",", propList);
		DynamicObject[] faApplydynamicObjects = FAAPPLYDOMAINSERVICE.queryDynamicObjById(properties, faids, null);

		// Ids become string keys so they can match pkValue.toString(); when an id appears twice,
		// the first object is kept.
		Map<String, DynamicObject> faApplyObjMap = Arrays.stream(faApplydynamicObjects)
				.collect(Collectors.toMap(dynamicObject -> dynamicObject.getLong("id") + "", Function.identity(),(v1, v2) -> v1));

		DynamicObject faApplyObj = faApplyObjMap.get(pkValue.toString());
		//增加空判断,不然会抛异常
		if (null == faApplyObj) {
			return;
		}
		// 按列标识填充对应的计划日期
		setPackageData(pkd, fieldKey, faApplyObj);
	}

	/**
	 * @Description 按列标识将对应的计划日期格式化为显示值
	 * @param pkd
	 *         this
	 * @param fieldKey
	 *         列标识
	 * @param faApplyObj
	 *         数据
	 */
	public void setPackageData(PackageDataEvent pkd, String fieldKey, DynamicObject faApplyObj) {
		// Each combined column prefers the lending-side date and falls back to the leaving-side
		// date; for example, a row with only planbackdate set shows that date under
		// planreturnorbackdate. When both dates are null, no format value is set.
		switch (fieldKey) {
			case "planlendorleavedate":
				if (faApplyObj.get("planlenddate") != null) {
					pkd.setFormatValue(simpleDateFormat.format(faApplyObj.get("planlenddate")));
				} else if (faApplyObj.get("planleavedate") != null) {
					pkd.setFormatValue(simpleDateFormat.format(faApplyObj.get("planleavedate")));
				}
				break;
			case "planreturnorbackdate":
				if (faApplyObj.get("planreturndate") != null) {
					pkd.setFormatValue(simpleDateFormat.format(faApplyObj.get("planreturndate")));
				} else if (faApplyObj.get("planbackdate") != null) {
					pkd.setFormatValue(simpleDateFormat.format(faApplyObj.get("planbackdate")));
				}
				break;
			// Any other column keeps its default display.
			default:
				break;
		}
	}
}
