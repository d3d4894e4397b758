// Stand-in for the host platform's answer to which organisations a user has permission for (kd.bos.permission.api).
package kd.bos.permission.api;

import java.util.List;

public class HasPermOrgResult {

    private final List<Long> orgs;

    /** The permitted org ids; null means every org. */
    public HasPermOrgResult(List<Long> orgs) {
        this.orgs = orgs;
    }

    public boolean hasAllOrgPerm() {
        return orgs == null;
    }

    /** The permitted org ids; empty when the user has every org. */
    public List<Long> getHasPermOrgs() {
        return orgs == null ? List.of() : orgs;
    }
}
