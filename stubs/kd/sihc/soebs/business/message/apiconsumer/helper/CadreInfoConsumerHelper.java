// Stand-in for the base-service library's cadre information client (kd.sihc.soebs.business.message.apiconsumer.helper), over the in-memory table soebs_cadrefile.
package kd.sihc.soebs.business.message.apiconsumer.helper;

import java.util.List;

import host.Database;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class CadreInfoConsumerHelper {

    private CadreInfoConsumerHelper() {
    }

    /** The effective cadre files (iseffective true) of the employees. */
    public static DynamicObject[] getCadreByEmployeeIdsEffect(List<Long> employeeIds) {
        return Database.load("soebs_cadrefile", new QFilter("employee.id", "in", employeeIds),
                new QFilter("iseffective", "=", true)).toArray(new DynamicObject[0]);
    }
}
