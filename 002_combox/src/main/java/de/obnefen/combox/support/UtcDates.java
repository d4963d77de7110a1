/*
 * Formats and parses dates and date-times in UTC with fixed patterns, and formats timestamps and
 * durations for display. The two shared SimpleDateFormat instances and the shared Calendar are set
 * to UTC once in the static block. They are used only inside synchronized blocks, because these
 * classes keep mutable state that concurrent calls would corrupt.
 */
package de.obnefen.combox.support;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class UtcDates {

    private static final Logger log = LoggerFactory.getLogger(UtcDates.class);

    private static final String datePattern = "yyyy-MM-dd";
    private static final String dateTimePattern = "yyyy-MM-dd'T'HH:mm:ssZ";

    private static final SimpleDateFormat utcDateFormat = new SimpleDateFormat(datePattern);
    private static final SimpleDateFormat utcDateTimeFormat = new SimpleDateFormat(dateTimePattern);
    private static final TimeZone utcZone = TimeZone.getTimeZone("UTC");
    /**
     * Shared across calls and guarded by the utcDateTimeFormat lock in formatUtcDateTimeMillis.
     */
    private static final Calendar utcCalendar = Calendar.getInstance(utcZone);
    static {
        utcDateFormat.setTimeZone(utcZone);
        utcDateTimeFormat.setTimeZone(utcZone);
    }

    /**
     * Converts a millis text (e.g. "1349451898598") into a string representation with a format pattern that depends
     * on locale.
     * 
     * @param millisText the millis number, as string
     * @param locale the locale with format patterns
     * @return the string representation of milliseconds
     */
    public static String formatMillisText(String millisText, Locale locale) {
        if (StringUtils.isBlank(millisText)) {
            return "";
        } else {
            // Non-numeric text makes parseLong throw NumberFormatException. The value then goes
            // through formatDateTime, so "0" yields an empty string.
            long millis = Long.parseLong(millisText);
            return formatDateTime(millis, locale);
        }
    }

    public static String formatDateTime(long millis, Locale locale) {
        // Zero or negative millis or a null locale yield an empty string; otherwise the date uses
        // short style and the time medium style in that locale.
        if (millis > 0 && locale != null) {
            DateFormat dateTimeFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
            String date = dateTimeFormatter.format(millis);
            return date;
        } else {
            return "";
        }
    }

    /**
     * Whole hours print as a bare number, so 7200000 gives "2". Anything else prints
     * hours:minutes:seconds: 3725000 gives 1 hour, 62 total minutes minus 60 and 3725 seconds
     * minus 3720, so "01:02:05". Leftover milliseconds are dropped.
     */
    public static String formatDuration(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        if (TimeUnit.HOURS.toMillis(hours) == millis) {
            return String.valueOf(hours);
        } else {
            long totalMinutes = TimeUnit.MILLISECONDS.toMinutes(millis);
            return String.format("%02d:%02d:%02d",
                    hours,
                    totalMinutes - TimeUnit.HOURS.toMinutes(hours),
                    TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(totalMinutes));
        }
    }

    public static String formatUtcDate(Date date) {
        synchronized (utcDateFormat) {
            return utcDateFormat.format(date);
        }
    }

    /**
     * Null or empty text yields null, and so does text that fails to parse, which also gets an
     * info log entry.
     */
    public static Date parseUtcDate(String dateText) {
        if (dateText == null || dateText.length() == 0) {
            return null;
        } else {
            try {
                synchronized (utcDateFormat) {
                    return utcDateFormat.parse(dateText);
                }
            } catch (ParseException e) {
                log.info("Could not parse UTC date '" + dateText + "'");
                return null;
            }
        }
    }

    public static String formatUtcDateTime(Date date) {
        String dateTime;
        synchronized (utcDateTimeFormat) {
            dateTime = utcDateTimeFormat.format(date);
        }
        // With the UTC zone set, the Z pattern letter always produces the numeric offset "+0000".
        if (dateTime.endsWith("+0000")) {
            // write a zero offset as 'Z'
            dateTime = dateTime.substring(0, dateTime.length() - 5) + "Z";
        }
        return dateTime;
    }

    public static Date parseUtcDateTime(String datetime) {
        if (datetime == null || datetime.length() == 0) {
            return null;
        } else {
            try {
                // SimpleDateFormat does not parse ISO8601 
                // UTC datetime strings, so they are cleaned up first

                StringBuilder clean = new StringBuilder(datetime);

                // The empty case returned above, so reading the last character stays in range.
                char trailingZ = clean.charAt(clean.length() - 1);
                if (trailingZ == 'Z') {
                    clean.deleteCharAt(clean.length() - 1);
                    // The pattern letter Z also parses a general time zone such as "GMT+00:00",
                    // but not a bare "Z".
                    clean.append("GMT+00:00");
                }

                // Removes the dot and every digit after it, since the pattern has no fraction
                // field, so a text ending in ":05.678Z" ends in ":05GMT+00:00".
                int fractions = clean.indexOf(".");
                if (fractions >= 0) {
                    clean.deleteCharAt(fractions);
                    while (fractions < clean.length() && Character.isDigit(clean.charAt(fractions))) {
                        clean.deleteCharAt(fractions);
                    }
                }

                synchronized (utcDateTimeFormat) {
                    return utcDateTimeFormat.parse(clean.toString());
                }
            } catch (ParseException e) {
                log.info("Could not parse UTC date time '" + datetime + "'");
                return null;
            }
        }
    }

    /**
     * Unlike formatUtcDateTime, this method keeps the zero offset as "+0000"; null input yields
     * null.
     */
    public static String formatUtcDateTimeMillis(Long time) {
        if (time == null) {
            return null;
        }
        synchronized (utcDateTimeFormat) {
            utcCalendar.setTimeInMillis(time);
            return utcDateTimeFormat.format(utcCalendar.getTime());
        }
    }

    /**
     * Only checks for a 'T', the separator between date and time in the date-time pattern; it does
     * not parse the text.
     */
    public static boolean isDateTimeString(String dateOrDateTime) {
        return dateOrDateTime != null && dateOrDateTime.contains("T");
    }

}
