// Part of the host stand-in: the state of one run — the current user, what the user may not do,
// the open views by page id, and the caches shared across forms.
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public final class Session {

    private static long userId;
    private static JSONObject perm = new JSONObject();
    private static final Map<String, FormView> VIEWS = new LinkedHashMap<>();
    private static final Map<String, Map<String, Object>> APP_CACHE = new LinkedHashMap<>();

    private Session() {
    }

    public static synchronized void reset(JSONObject scenario) {
        userId = scenario.getLongValue("user");
        perm = scenario.containsKey("perm") ? scenario.getJSONObject("perm") : new JSONObject();
        VIEWS.clear();
        APP_CACHE.clear();
        FormShowParameter.resetPageIds();
        Transcript.reset();
        Database.reset(scenario.getJSONObject("data"));
        JSONObject appCache = scenario.getJSONObject("appCache");
        if (appCache != null) {
            appCache.forEach((region, values) -> ((JSONObject) values).forEach((k, v) -> appCache(region).put(k, Json.toJava(v))));
        }
    }

    /** Replaces what the user may not do, as the scenario's "perm" gives it. */
    public static synchronized void setPerm(JSONObject permissions) {
        perm = permissions == null ? new JSONObject() : permissions;
    }

    public static long userId() {
        return userId;
    }

    /**
     * Whether the user may run the operation on the entity's row: "perm": {"deny": {entity: [op, ...]}}
     * denies it on every row, {"denyRows": {entity: {op: [id, ...]}}} on those rows.
     */
    public static boolean allowed(String entity, String operation, Object id) {
        JSONObject deny = perm.getJSONObject("deny");
        if (deny != null && deny.containsKey(entity) && deny.getJSONArray(entity).contains(operation)) {
            return false;
        }
        JSONObject denyRows = perm.getJSONObject("denyRows");
        JSONObject ops = denyRows == null ? null : denyRows.getJSONObject(entity);
        JSONArray ids = ops == null ? null : ops.getJSONArray(operation);
        return ids == null || ids.stream().noneMatch(d -> id != null && d.toString().equals(id.toString()));
    }

    /** The orgs the user has permission for on the entity ("perm": {"orgs": {entity: [id, ...]}}); null means all. */
    public static List<Long> permittedOrgs(String entity) {
        JSONObject orgs = perm.getJSONObject("orgs");
        JSONArray ids = orgs == null ? null : orgs.containsKey(entity) ? orgs.getJSONArray(entity) : orgs.getJSONArray("*");
        if (ids == null) {
            return null;
        }
        List<Long> result = new ArrayList<>();
        ids.forEach(id -> result.add(Long.valueOf(id.toString())));
        return result;
    }

    /** The rows of the entity the data rules let the user see ("perm": {"rows": {entity: [id, ...]}}); null means all. */
    public static List<Object> permittedRows(String entity) {
        JSONObject rows = perm.getJSONObject("rows");
        return rows == null ? null : rows.getJSONArray(entity);
    }

    public static synchronized void register(FormView view) {
        VIEWS.put(view.getPageId(), view);
    }

    public static synchronized void unregister(FormView view) {
        VIEWS.remove(view.getPageId());
    }

    public static synchronized FormView view(String pageId) {
        return VIEWS.get(pageId);
    }

    public static synchronized Collection<FormView> views() {
        return new ArrayList<>(VIEWS.values());
    }

    /** The app cache region shared by all forms of the run. */
    public static synchronized Map<String, Object> appCache(String region) {
        return APP_CACHE.computeIfAbsent(region, k -> new LinkedHashMap<>());
    }
}
