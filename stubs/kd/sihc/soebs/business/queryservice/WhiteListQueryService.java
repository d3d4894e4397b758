// Stand-in for the base-service library's white list (kd.sihc.soebs.business.queryservice), over the
// in-memory table soebs_whitelist (rows with an "employee").
package kd.sihc.soebs.business.queryservice;

import java.util.List;
import java.util.stream.Collectors;

import host.Database;

public class WhiteListQueryService {

    /** The ids of the employees on the white list. */
    public List<Long> getWhiteListPerson() {
        return Database.load("soebs_whitelist").stream().map(row -> row.getLong("employee.id")).collect(Collectors.toList());
    }
}
