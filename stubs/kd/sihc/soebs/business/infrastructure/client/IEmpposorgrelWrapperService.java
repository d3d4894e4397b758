// Stand-in for the base-service library's access to employees' position relations
// (kd.sihc.soebs.business.infrastructure.client), over the in-memory table hrpi_empposorgrel.
package kd.sihc.soebs.business.infrastructure.client;

import java.util.List;

import host.Database;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IEmpposorgrelWrapperService {

    static IEmpposorgrelWrapperService getInstance() {
        return new IEmpposorgrelWrapperService() {
        };
    }

    /** The primary position relations (isprimary true) of the assignments; empty when none. */
    default DynamicObject[] queryPrimaryEmpPosOrgRelByAssignmentIds(List<Long> assignmentIds) {
        return Database.load("hrpi_empposorgrel", new QFilter("assignment.id", "in", assignmentIds),
                new QFilter("isprimary", "=", true)).toArray(new DynamicObject[0]);
    }
}
