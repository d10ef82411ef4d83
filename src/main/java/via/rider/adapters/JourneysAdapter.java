/*
 * Lists booked-ahead rides with edit and cancel buttons, keeping three lists: the series, every
 * ride, and the rides actually shown. Every mutator ends in refresh(). refresh() sorts all rides
 * by start time, rebuilds the shown list through the day filter, rebinds every row and hands the
 * listener copies of both ride lists. A row's series is found by matching the ride's series id,
 * and its time text comes from the ride's opening time slot timestamp.
 */
package via.rider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import via.rider.frontend.entity.ride.prescheduled.PrescheduledRide;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledSeries;
import via.rider.listeners.JourneysCallbacks;
import viavan.rider.R;

/**
 * The rider's rides booked ahead, in time order, each with edit and cancel buttons. It shows all
 * of them or only those on the selected day, and tells the listener whenever the rides change.
 */
public class JourneysAdapter extends RecyclerView.Adapter<JourneysAdapter.Holder> {

    public interface JourneysListener extends JourneysCallbacks {
        void onDayClicked(@NonNull View v, @NonNull Date date, boolean selected);

        void onRideEditClick(@NonNull PrescheduledSeries series, @NonNull PrescheduledRide ride);

        void onRideCancelClick(@NonNull PrescheduledSeries series, @NonNull PrescheduledRide ride);
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView time;
        final View edit;
        final View cancel;

        Holder(View view) {
            super(view);
            time = view.findViewById(R.id.tvJourneyTime);
            edit = view.findViewById(R.id.btnJourneyEdit);
            cancel = view.findViewById(R.id.btnJourneyCancel);
        }
    }

    private final Context context;
    private final JourneysListener listener;
    private final List<PrescheduledSeries> series = new ArrayList<>();
    private final List<PrescheduledRide> rides = new ArrayList<>();
    /**
     * Sorted, filtered subset of rides; adapter positions index into this list only.
     */
    private final List<PrescheduledRide> shown = new ArrayList<>();
    /**
     * Optional template for a row's time text, applied only when it contains '%'.
     */
    private String timeFormatMsg;
    private Date selectedDate;
    private boolean showAllRides = true;
    private int bottomPadding;

    public JourneysAdapter(Context context, List<PrescheduledSeries> seriesList, List<PrescheduledRide> rideList,
                           JourneysListener listener, String timeFormatMsg) {
        this.context = context;
        // The listener must be set before setJourneys, because its refresh() calls the listener.
        this.listener = listener;
        setJourneys(seriesList, rideList, false, timeFormatMsg);
    }

    /** Replaces all rides; resetSelection also drops the selected day. */
    public void setJourneys(List<PrescheduledSeries> seriesList, List<PrescheduledRide> rideList, boolean resetSelection, String timeFormatMsg) {
        this.timeFormatMsg = timeFormatMsg;
        series.clear();
        rides.clear();
        // A null list counts as empty.
        if (seriesList != null) {
            series.addAll(seriesList);
        }
        if (rideList != null) {
            rides.addAll(rideList);
        }
        if (resetSelection) {
            selectedDate = null;
        }
        refresh();
    }

    /** Replaces the rides of the given series with rideList (e.g. after an edit). */
    public void updateJourneys(List<PrescheduledSeries> seriesList, List<PrescheduledRide> rideList, boolean resetSelection) {
        // Both lists must be non-null here. Removing an equal series and then adding it replaces
        // it with the new object and moves it to the end. Every ride with that series id is
        // dropped, so rideList supplies the series' rides afresh.
        for (PrescheduledSeries s : seriesList) {
            series.remove(s);
            series.add(s);
            rides.removeIf(r -> Objects.equals(r.getSeriesId(), s.getId()));
        }
        rides.addAll(rideList);
        if (resetSelection) {
            selectedDate = null;
        }
        refresh();
    }

    public void removeSeries(PrescheduledSeries removed) {
        // Rides are matched by series id with Objects.equals, so a null series id also matches
        // rides whose series id is null.
        series.remove(removed);
        rides.removeIf(r -> Objects.equals(r.getSeriesId(), removed.getId()));
        refresh();
    }

    public void removeRide(PrescheduledRide ride) {
        // Removes only the first equal ride.
        rides.remove(ride);
        refresh();
    }

    /**
     * The selected day filters the rows only while showAllRides is false.
     */
    public void setSelectedDate(Date date) {
        selectedDate = date;
        refresh();
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    /** All rides, or (false) only those on the selected day. */
    public void setShowAllRides(boolean showAllRides) {
        this.showAllRides = showAllRides;
        refresh();
    }

    public boolean isShowAllRides() {
        return showAllRides;
    }

    /**
     * Counts every ride, not just the shown ones.
     */
    public int getAllRidesCount() {
        return rides.size();
    }

    /** Space under the last row, so it can scroll clear of a bar over the list. */
    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_journey, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        PrescheduledRide ride = shown.get(position);
        PrescheduledSeries rideSeries = seriesOf(ride);
        String time = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(startOf(ride));
        // For example, the template "Pickup %s" shows "Pickup " followed by the medium date and
        // short time in the default locale. Without '%' the bare date and time text is shown.
        holder.time.setText(timeFormatMsg != null && timeFormatMsg.contains("%") ? String.format(timeFormatMsg, time) : time);
        holder.edit.setOnClickListener(v -> listener.onRideEditClick(rideSeries, ride));
        holder.cancel.setOnClickListener(v -> listener.onRideCancelClick(rideSeries, ride));
        // Rows are recycled, so every row except the last resets its bottom padding to 0, and only
        // the last shown row gets bottomPadding.
        holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(),
                holder.itemView.getPaddingRight(), position == shown.size() - 1 ? bottomPadding : 0);
    }

    private void refresh() {
        // List.sort is stable, so rides with the same start time keep their relative order.
        rides.sort((a, b) -> startOf(a).compareTo(startOf(b)));
        shown.clear();
        for (PrescheduledRide ride : rides) {
            // While showAllRides is false and a day is selected, a ride stays only if it starts on
            // that calendar day.
            if (showAllRides || selectedDate == null || sameDay(startOf(ride), selectedDate)) {
                shown.add(ride);
            }
        }
        notifyDataSetChanged();
        // The listener gets copies, so changing them leaves the adapter's lists untouched.
        listener.onRidesChanged(new ArrayList<>(rides), new ArrayList<>(shown));
    }

    /**
     * Linear search by series id; returns null when no series matches.
     */
    private PrescheduledSeries seriesOf(PrescheduledRide ride) {
        for (PrescheduledSeries s : series) {
            if (Objects.equals(s.getId(), ride.getSeriesId())) {
                return s;
            }
        }
        return null;
    }

    private static Date startOf(PrescheduledRide ride) {
        // The timestamp is in seconds, so 90 becomes 90000 ms. A ride without details or timestamp
        // gets time 0, so it sorts before any ride with a positive timestamp.
        Long ts = ride.getPrescheduledRecurringSeriesRideDetails() == null ? null : ride.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs();
        return new Date(ts == null ? 0 : ts * 1000L);
    }

    private static boolean sameDay(Date a, Date b) {
        // Compares year and day of year in the device's default calendar and time zone, so two
        // instants on either side of local midnight count as different days.
        Calendar x = Calendar.getInstance(), y = Calendar.getInstance();
        x.setTime(a);
        y.setTime(b);
        return x.get(Calendar.YEAR) == y.get(Calendar.YEAR) && x.get(Calendar.DAY_OF_YEAR) == y.get(Calendar.DAY_OF_YEAR);
    }
}
