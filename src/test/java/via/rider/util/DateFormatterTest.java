/*
 * Checks DateFormatter's median, minute difference, same-day and not-before rules on fixed values.
 * It also checks that formatWindow and the seconds overload of formatTime agree with formatTime of
 * a Date.
 */
package via.rider.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class DateFormatterTest {

    @Test
    public void medianDifferenceAndDayRules() {
        // The median of 1000 and 2000 is 1500.
        assertEquals(Long.valueOf(1500L), DateFormatter.getMedian(1000L, 2000L));
        // 7 × 60000 − 1 = 419999 ms, one millisecond short of seven minutes, gives 6, so the
        // difference is counted in whole minutes rounded down.
        assertEquals(6L, DateFormatter.getDifference(0L, 7 * 60_000L - 1));
        Calendar day = Calendar.getInstance();
        // Both dates are in the default time zone, at 00:00:01 and 23:00:01 of the same day.
        day.set(2021, Calendar.MARCH, 5, 0, 0, 1);
        Date morning = day.getTime();
        day.set(Calendar.HOUR_OF_DAY, 23);
        Date night = day.getTime();
        assertTrue(DateFormatter.isSameDay(morning, night));
        // Sixty minutes after 23:00:01 is 00:00:01 of the next day, so the two are no longer the
        // same day.
        day.add(Calendar.MINUTE, 60);
        assertFalse(DateFormatter.isSameDay(night, day.getTime()));
        // isNotBefore is true for equal dates and false when the first date is earlier.
        assertTrue(DateFormatter.isNotBefore(night, night));
        assertFalse(DateFormatter.isNotBefore(morning, night));
    }

    @Test
    public void windowJoinsTheTwoTimesAndSecondsAreServerTimestamps() {
        Date start = new Date(0);
        Date end = new Date(15 * 60_000L);
        // The window is the two formatted times joined by " - ".
        assertEquals(DateFormatter.formatTime(start) + " - " + DateFormatter.formatTime(end), DateFormatter.formatWindow(start, end));
        // 900.0 seconds equals 15 × 60000 ms, so the double overload treats its argument as
        // seconds since the epoch.
        assertEquals(DateFormatter.formatTime(end), DateFormatter.formatTime(900.0));
    }
}
