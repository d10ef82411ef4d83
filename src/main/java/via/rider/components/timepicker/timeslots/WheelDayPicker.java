/*
 * Shows a list of dates as a wheel, labelled as weekday, month and day, or with the "now" string
 * for the entry at NOW. setDays drops that entry when showNow is off, fills the wheel and then
 * reports onPickerReady; each pick goes to the one listener with its position, label and date.
 * RideSchedulePicker uses one as its day wheel and matches slots to days through sameDay and
 * getPositionOf.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import via.rider.components.timepicker.WheelView;
import viavan.rider.R;

/** A wheel of days (e.g. the last day of a repeating ride). */
public class WheelDayPicker extends WheelView<Date> {

    public interface OnDaySelectedListener {
        /**
         * Called from onItemPicked on each pick; data is the picked position and text is the label
         * getItemText gives that date.
         */
        void onEndDateChanged(WheelDayPicker picker, int data, String text, Date date);

        default void onPickerReady() {
        }
    }

    /** The placeholder entry that stands for "now" in a list of slots. */
    static final long NOW = 1;

    /**
     * Null until set, so picks and setDays before then report nothing.
     */
    private OnDaySelectedListener listener;
    /**
     * Read only in setDays, so changing it affects the next list of days, not the one already
     * shown.
     */
    private boolean showNow = true;

    public WheelDayPicker(Context context) {
        super(context);
    }

    public WheelDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDaySelectedListener(OnDaySelectedListener listener) {
        this.listener = listener;
    }

    /** Whether the "now" entry, if the list has one, is offered. */
    public void setShowNow(boolean showNow) {
        this.showNow = showNow;
    }

    public void setDays(List<Date> days) {
        List<Date> shown = new ArrayList<>();
        for (Date day : days) {
            if (showNow || day.getTime() != NOW) {
                shown.add(day);
            }
        }
        // An empty list is passed on as it is when every given day was the NOW entry and showNow
        // is off.
        setItems(shown);
        if (listener != null) {
            // Fires after the items are in place, so the listener can read the new list and
            // current item.
            listener.onPickerReady();
        }
    }

    public Date getCurrentDate() {
        return getCurrentItem();
    }

    public String getCurrentTimeText() {
        Date date = getCurrentItem();
        // Empty text when the wheel has no current item.
        return date == null ? "" : getItemText(date);
    }

    /** Position of the day that date falls on, or -1. */
    public int getPositionOf(Date date) {
        List<Date> days = getItems();
        for (int i = 0; i < days.size(); i++) {
            // The first entry on that day wins, so several entries on one day resolve to the
            // earliest position.
            if (sameDay(days.get(i), date)) {
                return i;
            }
        }
        return -1;
    }

    public void reset() {
        setSelectedItemPosition(0);
    }

    @Override
    protected String getItemText(Date date) {
        if (date.getTime() == NOW) {
            return getContext().getString(R.string.wheel_day_picker_now);
        }
        // A new formatter each call, in the default locale; the pattern has no year, so the same
        // day in two years reads alike.
        return new SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(date);
    }

    @Override
    protected void onItemPicked(int position, Date date) {
        if (listener != null) {
            listener.onEndDateChanged(this, position, getItemText(date), date);
        }
    }

    /**
     * True when both dates fall on the same calendar day in the default time zone; comparing year
     * as well as day of year keeps the same day of different years apart.
     */
    static boolean sameDay(Date a, Date b) {
        Calendar x = Calendar.getInstance(), y = Calendar.getInstance();
        x.setTime(a);
        y.setTime(b);
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }
}
