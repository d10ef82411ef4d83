package via.rider.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** Dates and times as shown to the rider, in the device's locale. Server timestamps are in seconds. */
public final class DateFormatter {

    private DateFormatter() {
    }

    public static DateFormat getTimeFormat() {
        return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
    }

    public static String formatTime(Date date) {
        return getTimeFormat().format(date);
    }

    public static String formatTime(double timestampSeconds) {
        return formatTime(fromSeconds(timestampSeconds));
    }

    /** For example "Mar 5, 2021". */
    public static String formatDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(date);
    }

    public static String formatDate(double timestampSeconds) {
        return formatDate(fromSeconds(timestampSeconds));
    }

    /** For example "Friday, March 5". */
    public static String formatFullDate(Date date) {
        return new SimpleDateFormat("EEEE, MMMM d", Locale.getDefault()).format(date);
    }

    /** For example "Friday". */
    public static String formatWeekday(Date date) {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    /** The last day of a series, for example "March 5, 2021". */
    public static String formatEndDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault()).format(date);
    }

    /** For example "10:00 AM - 10:15 AM". */
    public static String formatWindow(Date start, Date end) {
        return formatTime(start) + " - " + formatTime(end);
    }

    /** The arrival time of an ETA given as a timestamp in seconds. */
    public static String formatEta(Double etaSeconds) {
        return formatTime(etaSeconds);
    }

    /** The time, preceded by the date when withDate. */
    public static String format(Context context, Date date, boolean withDate) {
        String time = android.text.format.DateFormat.getTimeFormat(context).format(date);
        return withDate ? android.text.format.DateFormat.getDateFormat(context).format(date) + " " + time : time;
    }

    /** The middle of two timestamps; a null one throws. */
    public static Long getMedian(Long start, Long end) {
        return start + (end - start) / 2;
    }

    /** Whole minutes from one time in milliseconds to another. */
    public static long getDifference(long fromMillis, long toMillis) {
        return TimeUnit.MILLISECONDS.toMinutes(toMillis - fromMillis);
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** True when the first date is the same as or after the second. */
    public static boolean isNotBefore(Date date, Date other) {
        return !date.before(other);
    }

    private static Date fromSeconds(double seconds) {
        return new Date((long) (seconds * 1000));
    }
}
