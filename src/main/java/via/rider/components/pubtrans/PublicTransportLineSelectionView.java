/*
 * Builds the view in code as title, start time, spinner and departures list. showLoading swaps the
 * list for the spinner; showTimetable swaps it back after rebuilding rows from a response,
 * dropping departures before the given start. Tapping the time opens a time picker seeded from the
 * listener's timestamp, and the picked time goes back to that listener. The shown time changes
 * only when setTime is called.
 */
package via.rider.components.pubtrans;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import via.rider.frontend.entity.ride.TimetableItem;
import via.rider.frontend.response.PublicTransportTimetableResponse;
import viavan.rider.R;

/**
 * A stop's departures from a start time: its title, the start time (tapping it picks another time
 * of the same day), the departures (a selectable one is chosen by a tap) and a row to choose the
 * time by hand instead.
 */
public class PublicTransportLineSelectionView extends LinearLayout {

    /** Hears a newly picked start time; gives the start time shown now. */
    public interface OnLineSelectedListener {
        /**
         * Receives epoch milliseconds carrying the picked hour and minute.
         */
        void onLineSelected(long timestamp);

        /**
         * Read each time the picker opens, to seed it and to keep the day.
         */
        long getTimestamp();
    }

    public interface OnRideSelectedListener {
        void onRideSelected(TimetableItem item);
    }

    private final TextView titleView;
    private final TextView timeView;
    private final ProgressBar progress;
    private final LinearLayout departures;
    private OnLineSelectedListener dateTimeListener;
    private OnRideSelectedListener rideListener;
    /**
     * Gets taps on the manual time row; while null, the row does nothing.
     */
    private View.OnClickListener timetableListener;

    public PublicTransportLineSelectionView(Context context) {
        this(context, null);
    }

    public PublicTransportLineSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        timeView = new TextView(context);
        progress = new ProgressBar(context);
        departures = new LinearLayout(context);
        departures.setOrientation(VERTICAL);
        addView(titleView);
        addView(timeView);
        addView(progress);
        addView(departures);
        timeView.setOnClickListener(v -> pickTime());
    }

    public void setTitle(String stopName) {
        titleView.setText(getContext().getString(R.string.public_transport_departures_from, stopName));
    }

    public void setDateTimeListener(OnLineSelectedListener listener) {
        dateTimeListener = listener;
    }

    public void setRideSelectionListeners(OnRideSelectedListener rideListener, View.OnClickListener timetableListener) {
        this.rideListener = rideListener;
        this.timetableListener = timetableListener;
    }

    public void setTime(Long timestamp) {
        // Uses the device's 12- or 24-hour time format.
        timeView.setText(DateFormat.getTimeFormat(getContext()).format(timestamp));
    }

    public void showLoading() {
        // The spinner also shows from creation, since nothing hides it before the first
        // showTimetable.
        progress.setVisibility(VISIBLE);
        departures.setVisibility(GONE);
    }

    /** Lists the departures at or after the start time, then the row to choose a time by hand. */
    public void showTimetable(PublicTransportTimetableResponse response, Long fromTimestamp) {
        progress.setVisibility(GONE);
        departures.removeAllViews();
        // A null response or null item list ends with the no-departures line.
        List<TimetableItem> items = response == null ? null : response.getItems();
        java.text.DateFormat format = DateFormat.getTimeFormat(getContext());
        boolean any = false;
        if (items != null) {
            for (TimetableItem item : items) {
                // A null start keeps every departure; from 08:00, a 07:55 departure is dropped and
                // an 08:00 one kept.
                if (fromTimestamp != null && item.getFromTimestampInMillis() < fromTimestamp) {
                    continue;
                }
                any = true;
                TextView row = new TextView(getContext());
                // Departure and arrival times, then the footer after two spaces when there is one.
                row.setText(format.format(item.getFromTimestampInMillis()) + " - " + format.format(item.getToTimestampInMillis())
                        + (item.getFooter() == null ? "" : "  " + item.getFooter()));
                // Only rows flagged selectable get a tap handler; the rest are plain text.
                if (item.isShowSelectButton()) {
                    row.setOnClickListener(v -> {
                        // Read at tap time, so a listener set after the list is built still
                        // applies.
                        if (rideListener != null) {
                            rideListener.onRideSelected(item);
                        }
                    });
                }
                departures.addView(row);
            }
        }
        if (!any) {
            TextView empty = new TextView(getContext());
            empty.setText(R.string.public_transport_no_departures);
            departures.addView(empty);
        }
        // Added in every case, after the departures or the empty line.
        TextView manual = new TextView(getContext());
        manual.setText(R.string.public_transport_choose_time);
        manual.setOnClickListener(v -> {
            if (timetableListener != null) {
                timetableListener.onClick(v);
            }
        });
        departures.addView(manual);
        departures.setVisibility(VISIBLE);
    }

    private void pickTime() {
        if (dateTimeListener == null) {
            return;
        }
        // Only hour and minute are changed, so the date, seconds and milliseconds of the
        // listener's timestamp are kept.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(dateTimeListener.getTimestamp());
        new TimePickerDialog(getContext(), (picker, hour, minute) -> {
            start.set(Calendar.HOUR_OF_DAY, hour);
            start.set(Calendar.MINUTE, minute);
            dateTimeListener.onLineSelected(start.getTimeInMillis());
        }, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext())).show();
    }
}
