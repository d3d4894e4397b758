/*
 * Wraps the platform permission service for the current request user, giving a function-permission
 * check, data-permission filters and the organisations with view rights. The overloads that take
 * only an entity fill in the current user, the soefam application id and PERM_ITEM_VIEW
 * themselves.
 */
package kd.sihc.soefam.common.utils;

import java.util.Collections;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 权限工具
 */
public final class PermissionUtils {

    /**
     * 查看权限项
     */
    private static final String PERM_ITEM_VIEW = "47150e89000000ac";

    private PermissionUtils() {
    }

    /**
     * 当前用户是否拥有实体的权限项
     */
    public static boolean checkPermission(String entityNumber, String permItemId) {
        // Only a result of exactly 1 counts as permitted; any other value returns false.
        return PermissionServiceHelper.checkFunctionPermission(RequestContext.get().getCurrUserId(),
                AppMetadataCache.getAppInfo("soefam").getId(), entityNumber, permItemId) == 1;
    }

    /**
     * 数据权限过滤条件，参数依次为：用户、应用、实体、权限项、扩展参数；无限制时为恒真条件
     */
    @SuppressWarnings("unchecked")
    public static QFilter getPermissionQFilter(Object[] params) {
        // The array must hold at least five entries, of the listed types and in that order; a
        // wrong type throws ClassCastException.
        QFilter filter = PermissionServiceHelper.getDataPermission((Long) params[0], (String) params[1],
                (String) params[2], (String) params[3], (Map<String, Object>) params[4]);
        // Because null becomes an always-true filter, callers can always and this result into a
        // query without a null check.
        return filter == null ? new QFilter("1", "=", 1) : filter;
    }

    /**
     * 当前用户在外事应用中对实体的查看数据权限过滤条件
     */
    public static QFilter getPermissionQFilter(String entityNumber) {
        return getPermissionQFilter(new Object[] {RequestContext.get().getCurrUserId(),
                AppMetadataCache.getAppInfo("soefam").getId(), entityNumber, PERM_ITEM_VIEW, Collections.emptyMap()});
    }

    /**
     * 用户有查看权限的组织过滤条件；拥有全部组织时为 null
     */
    public static QFilter getUserHasPermOrgs(String entityNumber, String orgField) {
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                entityNumber, PERM_ITEM_VIEW);
        // A null result means no organisation limit, so callers must test for null before adding
        // it to a query.
        return result.hasAllOrgPerm() ? null : new QFilter(orgField, "in", result.getHasPermOrgs());
    }
}
