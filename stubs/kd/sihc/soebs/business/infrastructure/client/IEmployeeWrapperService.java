// Stand-in for the base-service library's access to the HR master data of employees
// (kd.sihc.soebs.business.infrastructure.client), over the in-memory tables hrpi_employee (with its
// "user"), hrpi_percre (credentials), hrpi_percontact (contacts) and hrpi_perregion (regions).
package kd.sihc.soebs.business.infrastructure.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Database;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IEmployeeWrapperService {

    static IEmployeeWrapperService getInstance() {
        return new IEmployeeWrapperService() {
        };
    }

    /** The employee of a system user (the current user when null), or null. */
    default DynamicObject queryEmployeeByUser(Long userId) {
        Long user = userId == null ? Long.valueOf(RequestContext.get().getCurrUserId()) : userId;
        List<DynamicObject> rows = Database.load("hrpi_employee", new QFilter("user.id", "=", user));
        return rows.isEmpty() ? null : rows.get(0);
    }

    default DynamicObject[] queryEmployeesByIds(List<Long> employeeIds, String selectFields) {
        return Database.load("hrpi_employee", new QFilter("id", "in", employeeIds)).toArray(new DynamicObject[0]);
    }

    /** The credentials of each employee that has any. */
    default Map<Long, List<DynamicObject>> queryEmployeePerCreById(List<Long> employeeIds, String selectFields) {
        Map<Long, List<DynamicObject>> result = new LinkedHashMap<>();
        for (DynamicObject row : Database.load("hrpi_percre", new QFilter("employee.id", "in", employeeIds))) {
            result.computeIfAbsent(row.getLong("employee.id"), k -> new ArrayList<>()).add(row);
        }
        return result;
    }

    default Map<Long, DynamicObject> queryEmployeePerContactById(List<Long> employeeIds, String selectFields) {
        return byEmployee("hrpi_percontact", employeeIds);
    }

    default Map<Long, DynamicObject> queryEmployeePerRegionById(List<Long> employeeIds, String selectFields) {
        return byEmployee("hrpi_perregion", employeeIds);
    }

    /** The system user of each employee that has one. */
    default Map<Long, Long> queryEmployeeUserRelByEmployeeIds(Collection<Long> employeeIds) {
        Map<Long, Long> result = new LinkedHashMap<>();
        for (DynamicObject row : Database.load("hrpi_employee", new QFilter("id", "in", employeeIds))) {
            if (row.getLong("user.id") != 0L) {
                result.put(row.getLong("id"), row.getLong("user.id"));
            }
        }
        return result;
    }

    private static Map<Long, DynamicObject> byEmployee(String entity, List<Long> employeeIds) {
        Map<Long, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject row : Database.load(entity, new QFilter("employee.id", "in", employeeIds))) {
            result.putIfAbsent(row.getLong("employee.id"), row);
        }
        return result;
    }
}
