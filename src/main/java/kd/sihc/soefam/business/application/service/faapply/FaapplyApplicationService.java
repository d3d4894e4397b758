/*
 * Checks whether any chosen employee already has another in-progress business trip abroad
 * application. It loads the employees, asks the query service for such bills one employee at a
 * time, and turns the hits into one localized warning.
 */
package kd.sihc.soefam.business.application.service.faapply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.sihc.soebs.business.infrastructure.client.IEmployeeWrapperService;
import kd.sihc.soefam.business.queryservice.FaApplyQueryService;
import kd.sihc.soefam.business.servicehelper.ServiceFactory;

/**
 * 外事申请应用服务
 */
public class FaapplyApplicationService {

    private static final FaApplyQueryService FA_APPLY_QUERY_SERVICE = ServiceFactory.getService(FaApplyQueryService.class);

    /**
     * 校验所选人员是否已有其他进行中的因公出国（境）申请；有则返回点名这些人员与单据的提示，否则返回null
     */
    public String isExistOnBusAbrApplicant(List<Long> employeeIds, String applyFormType, long billId) {
        List<String> persons = new ArrayList<>();
        for (DynamicObject employee : IEmployeeWrapperService.getInstance().queryEmployeesByIds(employeeIds, null)) {
            DynamicObject[] bills = FA_APPLY_QUERY_SERVICE.getExistOnBusAbrApplicant(employee.getLong("id"), applyFormType, billId);
            if (bills.length > 0) {
                // Each hit becomes the employee's name followed by the bill numbers in full-width
                // brackets, e.g. name（B001、B002）. The persons are then joined with a full-width
                // comma into the message's %s.
                persons.add(employee.getString("name") + "（"
                        + Arrays.stream(bills).map(bill -> bill.getString("billno")).collect(Collectors.joining("、")) + "）");
            }
        }
        return persons.isEmpty() ? null : ResManager.loadKDString("%s已有进行中的因公出国（境）申请，请确认。",
                "FaapplyApplicationService_0", "sihc-soefam-business", String.join("，", persons));
    }
}
