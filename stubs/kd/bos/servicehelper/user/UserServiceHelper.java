// Stand-in for the host platform's user service (kd.bos.servicehelper.user), over the in-memory
// table bos_user.
package kd.bos.servicehelper.user;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import host.Database;
import host.Session;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class UserServiceHelper {

    private UserServiceHelper() {
    }

    public static long getCurrentUserId() {
        return Session.userId();
    }

    /** The user's fields by name; empty when there is no such user. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        Map<String, Object> info = new LinkedHashMap<>();
        DynamicObject user = Database.loadOne("bos_user", userId);
        if (user != null) {
            user.getDataEntityType().getProperties().forEach(p -> info.put(p.getName(), user.get(p.getName())));
        }
        return info;
    }

    /** The avatar path of each user that has one. */
    public static Map<Long, String> getUserAvatarPath(List<Long> userIds, boolean fullPath) {
        Map<Long, String> paths = new LinkedHashMap<>();
        for (DynamicObject user : Database.load("bos_user", new QFilter("id", "in", userIds))) {
            if (user.getString("picturefield") != null) {
                paths.put(user.getLong("id"), user.getString("picturefield"));
            }
        }
        return paths;
    }
}
