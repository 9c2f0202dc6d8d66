package co.valmera.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils2 {
    private DateUtils2() {
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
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
}
