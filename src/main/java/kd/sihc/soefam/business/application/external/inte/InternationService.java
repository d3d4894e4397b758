/*
 * Reads the date format from the user info of the request context's current user and returns it as
 * text.
 */
package kd.sihc.soefam.business.application.external.inte;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.user.UserServiceHelper;

/**
 * 国际化服务
 */
public final class InternationService {

    private InternationService() {
    }

    /**
     * 当前用户的日期显示格式，未设置时为 null
     */
    public static String getDateFormat() {
        Object format = UserServiceHelper.getUserInfoByID(RequestContext.get().getCurrUserId()).get("dateformat");
        return format == null ? null : format.toString();
    }
}
