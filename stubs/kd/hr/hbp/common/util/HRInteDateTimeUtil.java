// Stand-in for the HR platform library's date formatting by field (kd.hr.hbp.common.util): every date-time field shows as yyyy-MM-dd HH:mm.
package kd.hr.hbp.common.util;

import java.util.Date;

public final class HRInteDateTimeUtil {

    private HRInteDateTimeUtil() {
    }

    public static String formatDate(String entityNumber, String fieldKey, Date value) {
        return HRDateTimeUtils.format(value, "yyyy-MM-dd HH:mm");
    }
}
