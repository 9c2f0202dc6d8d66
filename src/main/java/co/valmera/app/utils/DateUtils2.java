package co.valmera.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import android.content.Context;

/** Date text in and out of the server's formats. Unparseable text gives null. */
public final class DateUtils2 {
    private DateUtils2() {
    }

    public static Date parseDate(String date, String format) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format, Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String convertDateFormat(String date, String from, String to) {
        Date parsed = parseDate(date, from);
        return parsed == null ? null : new SimpleDateFormat(to, Locale.ENGLISH).format(parsed);
    }

    /** A GMT date in the from format, as local time in the to format. */
    public static String convertTimezone(String date, String from, String to) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat in = new SimpleDateFormat(from, Locale.ENGLISH);
        in.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return new SimpleDateFormat(to, Locale.ENGLISH).format(in.parse(date));
        } catch (ParseException e) {
            return null;
        }
    }

    /** "HH:mm" or "HH:mm:ss" as "hh:mm a". */
    public static String formatTime(String time) {
        String out = convertDateFormat(time, time != null && time.length() > 5 ? "HH:mm:ss" : "HH:mm", "hh:mm a");
        return out == null ? time : out;
    }

    /** Text that is there and not the server's "null" or "-". */
    public static boolean isValidString(String text) {
        return isTextNotEmpty(text) && !"null".equalsIgnoreCase(text.trim()) && !"-".equals(text.trim());
    }

    /** Seconds taken ("754") as "12m 34s"; other text as it is. */
    public static String formatTimeTaken(String seconds, android.content.Context context) {
        try {
            long s = (long) Double.parseDouble(seconds);
            return s >= 60 ? String.format(Locale.ENGLISH, "%dm %ds", s / 60, s % 60) : s + "s";
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    public static boolean isTextNotEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    /** The time (milliseconds since 1970) in the given SimpleDateFormat pattern. */
    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(time));
    }

    /**
     * A duration in ms as text: style 0 is m:ss (h:mm:ss from an hour on), any other style whole
     * seconds ("42s"). Negative durations show as zero.
     */
    public static String formatTime(Long durationMs, int style) {
        long seconds = Math.max(0L, durationMs == null ? 0L : durationMs) / 1000;
        if (style != 0) {
            return seconds + "s";
        }
        long h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%d:%02d", m, s);
    }

    /** An hour or a minute in two digits: "5" gives "05". */
    public static String formatTimeUnit(String unit) {
        return unit.length() < 2 ? "0" + unit : unit;
    }

    /** A time of day "HH:mm:ss" as a Date on 1 January 1970; an unreadable time gives that midnight. */
    public static Date parseTime(String time) {
        try {
            return new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).parse(time);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }

    // Notifications and chat
    /** The date in the server's zone (GMT) and pattern. */
    public static String formatServerDate(Date date, String pattern) {
        SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.ENGLISH);
        out.setTimeZone(TimeZone.getTimeZone("GMT"));
        return date == null ? null : out.format(date);
    }

    /** The date in the device's zone and the pattern. */
    public static String formatLocalDate(Date date, String pattern) {
        SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.ENGLISH);
        out.setTimeZone(TimeZone.getDefault());
        return date == null ? null : out.format(date);
    }

    /** A stored title or type ("exam_reminder") as shown: underscores as spaces, first letter upper. */
    public static String formatTitle(String title) {
        if (title == null || title.trim().isEmpty()) {
            return title;
        }
        String text = title.trim().replace('_', ' ');
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** The batch filter's count: none picked means all batches. */
    public static String getBatchesCountText(Context context, int count) {
        if (count == 0) {
            return "All batches";
        }
        return count == 1 ? "1 batch selected" : count + " batches selected";
    }

    /** taxType 1: the tax (a percentage) is added to the amount; else the amount includes it. */
    public static double getAmountWithTax(double amount, int taxType, double taxValue) {
        return taxType == 1 ? amount + amount * taxValue / 100 : amount;
    }
}
