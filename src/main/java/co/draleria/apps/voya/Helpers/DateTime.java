package co.draleria.apps.voya.Helpers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The one date-time format that score cards, the server logs and the ad "never ask" time are written and read in.
 */
public class DateTime {
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    public static DateFormat getDateFormat() {
        // A new instance on each call, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
    }

    public static String getToday() {
        // Uses the device's default time zone, like getDateFormat.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    public static String getCurrentDateTime() {
        return getDateToString(new Date());
    }

    public static String getDateToString(Date date) {
        return getDateFormat().format(date);
    }

    /** A text that is not a date (a card's default "0") reads as the epoch, so cards still sort. */
    public static Date getStringToDate(String text) {
        try {
            return getDateFormat().parse(text);
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }
}
