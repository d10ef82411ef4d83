package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import via.rider.components.timepicker.WheelView;
import via.rider.frontend.entity.ride.prescheduled.RepeatType;
import via.rider.frontend.entity.ride.prescheduled.TimeslotFormatType;

/**
 * Picks the pickup time of a ride booked ahead from the server's time slots: a wheel of days and
 * a wheel of that day's slots. A slot at 1 ms after the epoch stands for "now", listed first among
 * the first day's slots. Each pick is reported as a {@link RideSchedule} (the slot, its end, the
 * repeat type).
 */
public class RideSchedulePicker extends LinearLayout {

    private final WheelDayPicker dayWheel;
    private final SlotWheel slotWheel;
    private final List<Date> slots = new ArrayList<>();
    private long durationMs;
    private TimeslotFormatType formatType;
    private long medianOffset;
    private boolean showNow = true;
    private RepeatType recurringType = RepeatType.OT;
    private ScheduleListener scheduleListener;
    private Runnable initializationFinishedListener;

    public RideSchedulePicker(Context context) {
        this(context, null);
    }

    public RideSchedulePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        dayWheel = new WheelDayPicker(context);
        slotWheel = new SlotWheel(context);
        addView(dayWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(slotWheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dayWheel.setOnDaySelectedListener((picker, position, text, day) -> {
            showSlotsOf(day, -1);
            notifySchedule();
        });
    }

    public void setTimeSlots(List<Date> timeslots, Long durationSec, TimeslotFormatType formatType, long medianOffset) {
        slots.clear();
        for (Date slot : timeslots) {
            if (showNow || slot.getTime() != WheelDayPicker.NOW) {
                slots.add(slot);
            }
        }
        durationMs = durationSec == null ? 0 : durationSec * 1000L;
        this.formatType = formatType;
        this.medianOffset = medianOffset;
        List<Date> days = getDays();
        dayWheel.setDays(days);
        showSlotsOf(days.isEmpty() ? null : days.get(0), -1);
        if (initializationFinishedListener != null) {
            initializationFinishedListener.run();
        }
    }

    public void initTimeslots(List<Date> timeslots, Long durationSec, TimeslotFormatType formatType, long medianOffset) {
        setTimeSlots(timeslots, durationSec, formatType, medianOffset);
    }

    public void setPickerInitializationFinishedListener(Runnable listener) {
        initializationFinishedListener = listener;
    }

    public void setScheduleListener(ScheduleListener listener) {
        scheduleListener = listener;
    }

    public void setShowNow(boolean showNow) {
        this.showNow = showNow;
        dayWheel.setShowNow(showNow);
    }

    public void setTextSize(int px) {
        dayWheel.setTextSize(px);
        slotWheel.setTextSize(px);
    }

    /** A change of the repeat type is reported as a schedule change; setting the same type again is not. */
    public void setRecurringType(RepeatType type) {
        if (recurringType != type) {
            recurringType = type;
            notifySchedule();
        }
    }

    /** The days that have slots, each at its first slot ("now" excluded). */
    public List<Date> getDays() {
        List<Date> days = new ArrayList<>();
        for (Date slot : slots) {
            if (slot.getTime() != WheelDayPicker.NOW && (days.isEmpty() || !WheelDayPicker.sameDay(days.get(days.size() - 1), slot))) {
                days.add(slot);
            }
        }
        return days;
    }

    /** The picked slot. */
    public Date getDate() {
        return slotWheel.getCurrentDate();
    }

    /** The picked day. */
    public Date getSelectedDay() {
        return dayWheel.getCurrentDate();
    }

    public Date getLastAvailableTimeSlot() {
        return slots.isEmpty() ? null : slots.get(slots.size() - 1);
    }

    /** The slot on date's day at the picked slot's time of day, else that day's last slot; null when the day has none. */
    public Date findTimeSlot(Date date) {
        Date picked = getDate(), found = null;
        for (Date slot : slots) {
            if (slot.getTime() != WheelDayPicker.NOW && WheelDayPicker.sameDay(slot, date)) {
                found = slot;
                if (picked != null && minuteOfDay(slot) == minuteOfDay(picked)) {
                    return slot;
                }
            }
        }
        return found;
    }

    /** The last ride of a series ending on date: its slot there, or date itself. */
    public Date adjustEndDate(Date date) {
        Date slot = findTimeSlot(date);
        return slot != null ? slot : date;
    }

    /** Picks the slot at timeMillis, or the first one after it (1 picks "now"). */
    public void setSelectedTime(long timeMillis) {
        for (Date slot : slots) {
            if (slot.getTime() >= timeMillis) {
                dayWheel.setSelectedItemPosition(slot.getTime() == WheelDayPicker.NOW ? 0 : Math.max(0, dayWheel.getPositionOf(slot)));
                showSlotsOf(dayWheel.getCurrentDate(), slot.getTime());
                notifySchedule();
                return;
            }
        }
    }

    public void selectTime(long timeMillis) {
        setSelectedTime(timeMillis);
    }

    public void setTime(long timeMillis) {
        setSelectedTime(timeMillis);
    }

    /** Back to the first day and slot. */
    public void reset() {
        dayWheel.reset();
        showSlotsOf(getSelectedDay(), -1);
    }

    /** Back to the first slot of the picked day. */
    public void resetSelectedTime() {
        slotWheel.setSelectedItemPosition(0);
    }

    public void release() {
        scheduleListener = null;
        initializationFinishedListener = null;
    }

    public RideSchedule getRideSchedule() {
        RideSchedule schedule = new RideSchedule();
        Date slot = getDate();
        if (slot != null) {
            schedule.setStartDate(slot);
            schedule.setEndDate(slot.getTime() == WheelDayPicker.NOW ? slot : new Date(slot.getTime() + durationMs));
            schedule.setScheduledDate(slot);
        }
        schedule.setRepeatType(recurringType);
        schedule.setTimeslotFormatType(formatType);
        schedule.setMedianOffset(medianOffset);
        return schedule;
    }

    private void showSlotsOf(Date day, long selectTime) {
        List<Date> daySlots = new ArrayList<>();
        int selected = 0;
        for (Date slot : slots) {
            boolean now = slot.getTime() == WheelDayPicker.NOW;
            if (day != null && (now ? dayWheel.getPositionOf(day) == 0 : WheelDayPicker.sameDay(slot, day))) {
                if (slot.getTime() == selectTime) {
                    selected = daySlots.size();
                }
                daySlots.add(slot);
            }
        }
        slotWheel.setSlots(daySlots);
        slotWheel.setSelectedItemPosition(selected);
    }

    private void notifySchedule() {
        if (scheduleListener != null) {
            scheduleListener.onScheduleChanged(getRideSchedule());
        }
    }

    private static int minuteOfDay(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** The wheel of one day's slots, shown as their start time (or their middle for MEDIAN slots). */
    private final class SlotWheel extends WheelView<Date> {

        SlotWheel(Context context) {
            super(context);
        }

        void setSlots(List<Date> daySlots) {
            setItems(daySlots);
        }

        Date getCurrentDate() {
            return getCurrentItem();
        }

        @Override
        protected String getItemText(Date slot) {
            if (slot.getTime() == WheelDayPicker.NOW) {
                return getContext().getString(viavan.rider.R.string.wheel_day_picker_now);
            }
            long shown = TimeslotFormatType.MEDIAN.equals(formatType) ? slot.getTime() + medianOffset : slot.getTime();
            return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(shown));
        }

        @Override
        protected void onItemPicked(int position, Date slot) {
            notifySchedule();
        }
    }
}
