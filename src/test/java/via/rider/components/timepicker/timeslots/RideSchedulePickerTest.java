/*
 * Gives RideSchedulePicker a list of slot dates whose first entry is epoch millisecond 1. It
 * checks how the slots are grouped into days, which time comes first, how a chosen time maps to a
 * 30-minute window, and how slots are looked up and end dates adjusted.
 */
package via.rider.components.timepicker.timeslots;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import via.rider.frontend.entity.ride.prescheduled.RepeatType;
import via.rider.frontend.entity.ride.prescheduled.TimeslotFormatType;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RideSchedulePickerTest {

    /**
     * Milliseconds are cleared so these Dates compare equal to the ones the picker returns.
     */
    private static Date at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2030, Calendar.MARCH, day, hour, minute, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    @Test
    public void groupsSlotsByDayAndReportsThePickedWindow() {
        RideSchedulePicker picker = new RideSchedulePicker(RuntimeEnvironment.getApplication());
        picker.setTimeSlots(new ArrayList<>(Arrays.asList(new Date(1), at(4, 9, 0), at(4, 9, 30), at(5, 9, 0))),
                1800L, TimeslotFormatType.START_TIME, 0);
        // Date(1) does not add a day of its own; only 4 and 5 March are listed.
        assertEquals(Arrays.asList(at(4, 9, 0), at(5, 9, 0)), picker.getDays());
        assertEquals(1, picker.getDate().getTime()); // "Now" heads the first day's times
        assertEquals(at(4, 9, 0), picker.getSelectedDay());

        picker.setRecurringType(RepeatType.W);
        // 9:10 is not a slot, and the schedule starts at 9:30, the next slot after it, not at
        // 9:00.
        picker.setSelectedTime(at(4, 9, 10).getTime());
        RideSchedule schedule = picker.getRideSchedule();
        assertEquals(at(4, 9, 30), schedule.getStartDate());
        // The window ends 30 minutes after its start.
        assertEquals(at(4, 10, 0), schedule.getEndDate());
        assertEquals(RepeatType.W, schedule.getRepeatType());

        // Midnight on 5 March maps to 9:00 that day, the first slot at or after it.
        assertEquals(at(5, 9, 0), picker.findTimeSlot(at(5, 0, 0)));
        assertEquals(at(5, 9, 0), picker.getLastAvailableTimeSlot());
        // Midnight on 6 March comes back unchanged.
        assertEquals(at(6, 0, 0), picker.adjustEndDate(at(6, 0, 0)));
    }
}
