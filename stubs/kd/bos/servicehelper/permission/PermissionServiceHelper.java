// Stand-in for the host platform's permission service (kd.bos.servicehelper.permission): what the
// scenario's "perm" settings let the current user see.
package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.Map;

import host.Session;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    /** The orgs the user works in ("perm": {"orgs": {"*": [...]}}). */
    public static HasPermOrgResult getUserHasPermOrgs(long userId, boolean includeSub) {
        return new HasPermOrgResult(Session.permittedOrgs("*"));
    }

    /** The orgs the user has the permission item for on the entity ("perm": {"orgs": {entity: [...]}}). */
    public static HasPermOrgResult getAllPermOrgs(long userId, String entityNum, String permItemId) {
        return new HasPermOrgResult(Session.permittedOrgs(entityNum));
    }

    /** The data rule of the entity: the rows the user may see ("perm": {"rows": {entity: [id, ...]}}); null when unrestricted. */
    public static QFilter getDataPermission(long userId, String appId, String entityNum, String permItemId, Map<String, Object> params) {
        List<Object> rows = Session.permittedRows(entityNum);
        return rows == null ? null : new QFilter("id", "in", rows);
    }

    /** 1 when the user holds the permission item on the entity ("perm": {"deny": ...} refuses it), else 0. */
    public static int checkFunctionPermission(long userId, String appId, String entityNum, String permItemId) {
        return userId == Session.userId() && Session.allowed(entityNum, permItemId, null) ? 1 : 0;
    }
}
