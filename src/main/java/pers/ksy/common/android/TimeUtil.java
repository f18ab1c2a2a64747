package pers.ksy.common.android;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats and reads dates as yyyy-MM-dd. A new format is made on each call, because
 * SimpleDateFormat is not thread safe.
 */
public class TimeUtil {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * @return the date as yyyy-MM-dd, or null for a null date
     */
    public static String formatDate(Date date) {
        return date == null ? null : new SimpleDateFormat(DATE_PATTERN).format(date);
    }

    /**
     * Reads yyyy-MM-dd, also without zero padding as the date picker writes it (2026-1-7).
     *
     * @return the date at midnight, or null when the text is not such a date
     */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_PATTERN).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
