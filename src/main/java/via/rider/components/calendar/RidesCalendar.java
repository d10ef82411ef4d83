/*
 * Builds a grid of day cells in code, one row of seven per week, starting at the first day of the
 * current week. setRides rebuilds it all: it works out how far the grid runs and creates each day
 * through dayView. dayView marks ride days and preselects the requested date. The one selected
 * cell is kept in selectedDay, which each cell's click handler toggles. A ride's day comes from
 * its recurring series' opening time slot, given in seconds.
 */
package via.rider.components.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import via.rider.adapters.JourneysAdapter;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledRide;

/**
 * Weeks from this week to the last ride (four at least), one row per week; days with rides are
 * marked (activated, bold). Tapping a day selects it (tapping it again unselects it) and tells the
 * listener.
 */
public class RidesCalendar extends LinearLayout {

    private JourneysAdapter.JourneysListener dayClickListener;
    /**
     * The one selected cell, or null; it is cleared on every rebuild so it never points at a
     * removed view.
     */
    private TextView selectedDay;

    public RidesCalendar(Context context) {
        this(context, null);
    }

    public RidesCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setDayClickListener(JourneysAdapter.JourneysListener listener) {
        dayClickListener = listener;
    }

    public boolean hasSelectedDay() {
        return selectedDay != null;
    }

    /** Shows the weeks up to endDate (or the last ride), marks ride days and selects selectedDate. */
    public void setRides(List<PrescheduledRide> rides, Date selectedDate, Date endDate, boolean scrollToSelected) {
        removeAllViews();
        selectedDay = null;
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        // Goes back to the week's first day in the current locale. On a Wednesday (4) with Sunday
        // (1) first, that is (4 - 1 + 7) % 7 = 3 days back; with Monday (2) first, it is 2.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
        Calendar last = Calendar.getInstance();
        last.setTime(day.getTime());
        // Twenty-seven days on is the last day of the fourth week, so at least four weeks are
        // always shown.
        last.add(Calendar.DAY_OF_MONTH, 27);
        long lastRide = 0;
        if (rides != null) {
            for (PrescheduledRide ride : rides) {
                lastRide = Math.max(lastRide, start(ride));
            }
        }
        // An endDate, when given, replaces the last ride as the bound, and either one only extends
        // the grid past four weeks. Rides with no start time count as 0 and never extend it.
        long end = Math.max(last.getTimeInMillis(), endDate != null ? endDate.getTime() : lastRide);
        // Whole weeks only: a bound anywhere inside week five, even its first minute, adds all of
        // week five.
        while (day.getTimeInMillis() <= end) {
            LinearLayout week = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                week.addView(dayView(day.getTime(), rides, selectedDate), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            addView(week);
        }
        if (scrollToSelected && selectedDay != null) {
            selectedDay.requestRectangleOnScreen(new android.graphics.Rect(0, 0, selectedDay.getWidth(), selectedDay.getHeight()));
        }
    }

    private TextView dayView(Date date, List<PrescheduledRide> rides, Date selectedDate) {
        TextView view = new TextView(getContext());
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        view.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        boolean hasRide = false;
        if (rides != null) {
            for (PrescheduledRide ride : rides) {
                hasRide |= sameDay(new Date(start(ride)), date);
            }
        }
        view.setActivated(hasRide);
        view.setTypeface(hasRide ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        if (selectedDate != null && sameDay(selectedDate, date)) {
            select(view);
        }
        view.setOnClickListener(v -> {
            // Read before the old selection is cleared, so tapping the selected day again leaves
            // nothing selected, while tapping another day moves the selection.
            boolean wasSelected = v == selectedDay;
            if (selectedDay != null) {
                selectedDay.setSelected(false);
                selectedDay = null;
            }
            if (!wasSelected) {
                select(view);
            }
            if (dayClickListener != null) {
                // The flag tells the listener whether this day is now selected or was just
                // unselected.
                dayClickListener.onDayClicked(v, date, v.isSelected());
            }
        });
        return view;
    }

    private void select(TextView view) {
        view.setSelected(true);
        selectedDay = view;
    }

    private static long start(PrescheduledRide ride) {
        // Seconds become milliseconds; a missing series or time gives 0, which no shown week
        // contains.
        Long ts = ride.getPrescheduledRecurringSeriesRideDetails() == null ? null : ride.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs();
        return ts == null ? 0 : ts * 1000L;
    }

    private static boolean sameDay(Date a, Date b) {
        Calendar x = Calendar.getInstance(), y = Calendar.getInstance();
        x.setTime(a);
        y.setTime(b);
        // Compares calendar days in the device's default time zone.
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }
}
