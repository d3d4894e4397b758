// Stand-in for the HR platform library's date helpers (kd.hr.hbp.common.util).
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class HRDateTimeUtils {

    private static final String DATE = "yyyy-MM-dd";

    private HRDateTimeUtils() {
    }

    public static String format(Date date) {
        return format(date, DATE);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, DATE);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text);
    }

    /** True when the date is already past. */
    public static boolean isBeforeNow(Date date) {
        return date.before(new Date());
    }
}
