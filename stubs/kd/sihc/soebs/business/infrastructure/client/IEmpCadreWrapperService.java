// Stand-in for the base-service library's access to cadre records
// (kd.sihc.soebs.business.infrastructure.client), over the in-memory table hrpi_cadreinfo.
package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;

import host.Database;
import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public interface IEmpCadreWrapperService {

    static IEmpCadreWrapperService getInstance() {
        return new IEmpCadreWrapperService() {
        };
    }

    /** The valid cadre records (isvalid true) of the employees. */
    default DynamicObject[] batchQueryValidCadreInfoByEmpIds(List<Long> employeeIds) {
        return Database.load("hrpi_cadreinfo", new QFilter("employee.id", "in", employeeIds),
                new QFilter("isvalid", "=", true)).toArray(new DynamicObject[0]);
    }

    /** The selected fields of the valid cadre records of the employees, as a data set. */
    default DataSet getEmpCadreDataSetByEmployeeId(String algoKey, List<Long> employeeIds, String selectFields) {
        return new HRBaseServiceHelper("hrpi_cadreinfo").queryDataSet(algoKey, selectFields,
                new QFilter[] {new QFilter("employee.id", "in", employeeIds), new QFilter("isvalid", "=", true)});
    }
}
