/*
 * Supplies the receivers for an early warning. It takes the employee of the first warn row not yet
 * flagged with issendrecper and drops that employee if they are on the white list. Any remaining
 * employee is mapped to system users, and the users' ids are returned. Each row is flagged as it
 * is handled, so a later call moves on to the next row.
 */
package kd.sihc.soefam.formplugin.web.earlywarn;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soebs.business.queryservice.WhiteListQueryService;
import kd.sihc.soebs.business.servicehelper.ServiceFactory;

public class EarlyWarnProutbapplyReceiver implements IEarlyWarnCustomReceiver {

	private static final WhiteListQueryService WHITE_LIST_QUERY_SERVICE=ServiceFactory.getService(WhiteListQueryService.class);
	private static final  Log LOG=LogFactory.getLog(EarlyWarnProutbapplyReceiver.class);

	@Override
	public List<Long> getReceiverIds(EarlyWarnContext earlyWarnContext, DynamicObject[] dynamicObjects) {

		List<Long> whiteListPerson = WHITE_LIST_QUERY_SERVICE.getWhiteListPerson();
		List<Long> employeeIds=new ArrayList<>(dynamicObjects.length);

		// Rows come from the context's warn data; the dynamicObjects array only sets the initial
		// list size.
		for (DynamicObject dynamicObject : earlyWarnContext.getWarnDataList()) {
			//已发送过接收人的数据跳过
			if (dynamicObject.get("issendrecper")!=null ){
				continue;
			}
			if (dynamicObject.get("employee")!=null&& !whiteListPerson.contains(dynamicObject.getLong("employee.id"))) {
				employeeIds.add(dynamicObject.getLong("employee.id"));
			}
			// The row is flagged even when its employee was skipped, and the break ends the loop
			// after this row, so each call handles at most one row.
			dynamicObject.set("issendrecper",1);
			break;
		}
		LOG.info("EarlyWarnProutbapplyReceiver.getReceiverIds.employeeIds:{}",employeeIds);

		List<Long> receiverIds=new ArrayList<>(employeeIds.size());
		// With no employee left, the method returns a list holding the single value 0 instead of
		// an empty list; the same happens below when no system user is linked.
		if (employeeIds.size()==0){
			receiverIds.add(0L);
			return receiverIds;
		}

		Map <Long,Long> employeeSysUserMap  = IEmployeeWrapperService.getInstance().queryEmployeeUserRelByEmployeeIds(new LinkedHashSet<>(employeeIds));
		if (!employeeSysUserMap.isEmpty()) {
			 receiverIds.addAll(employeeSysUserMap.values());
		} else {
			receiverIds.add(0L);
		}
		LOG.info("EarlyWarnProutbapplyReceiver.getReceiverIds.receiverIds:{}",receiverIds);

		return receiverIds;
	}
}
