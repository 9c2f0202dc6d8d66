package co.valmera.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Date helpers. */
public final class DateUtils {
    private DateUtils() {}

    /** The current time in UTC, in the given SimpleDateFormat pattern. */
    public static String formatCurrentTime(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** The calendar of a date string in the given pattern (in the device zone), or null when it can't be read. */
    public static java.util.Calendar parseCalendar(String date, String pattern) {
        java.util.Date parsed = DateUtils2.parseDate(date, pattern);
        if (parsed == null) {
            return null;
        }
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTime(parsed);
        return calendar;
    }

    public static String formatDate(Date date, String pattern) {
        return DateUtils2.formatDate(date, pattern);
    }
}
