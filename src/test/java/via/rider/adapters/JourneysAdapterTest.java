/*
 * Checks how JourneysAdapter orders rides, filters them by the selected day and removes a series.
 * It uses three rides: two in weekly series 7 on 2 and 9 April, and one in series 8 on 2 April. A
 * listener records every shown list the adapter reports through onRidesChanged, so the last entry
 * always holds the latest state.
 */
package via.rider.adapters;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import via.rider.frontend.entity.ride.prescheduled.PrescheduledRide;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledRideDetails;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledSeries;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JourneysAdapterTest {

    /**
     * Uses local time; seconds are set to 0, but the milliseconds keep the current clock's value.
     */
    private static long at(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(2030, Calendar.APRIL, day, hour, 0, 0);
        return c.getTimeInMillis();
    }

    /**
     * Stores the time in whole seconds, which also drops the leftover milliseconds from at().
     */
    private static PrescheduledRide ride(long id, long seriesId, long millis) {
        return new PrescheduledRide(id, new PrescheduledRideDetails(millis / 1000, null, null), seriesId);
    }

    @Test
    public void selectedDayFiltersUnlessShowingAllAndRemovingASeriesDropsItsRides() {
        List<List<PrescheduledRide>> changes = new ArrayList<>();
        JourneysAdapter.JourneysListener listener = new JourneysAdapter.JourneysListener() {
            @Override
            public void onRidesChanged(List<PrescheduledRide> all, List<PrescheduledRide> shown) {
                // Only the shown list is kept; the full list is ignored.
                changes.add(shown);
            }

            @Override
            public void onDayClicked(View v, Date date, boolean selected) {
            }

            @Override
            public void onRideEditClick(PrescheduledSeries series, PrescheduledRide ride) {
            }

            @Override
            public void onRideCancelClick(PrescheduledSeries series, PrescheduledRide ride) {
            }
        };
        PrescheduledSeries weekly = new PrescheduledSeries(7L, null, 2);
        PrescheduledRide late = ride(2, 7, at(9, 8));
        PrescheduledRide early = ride(1, 7, at(2, 8));
        PrescheduledRide single = ride(3, 8, at(2, 18));
        // The rides are passed in as late, early, single, and the constructor already reports them
        // by time: early (2 April, 8:00), single (2 April, 18:00), late (9 April, 8:00).
        JourneysAdapter adapter = new JourneysAdapter(RuntimeEnvironment.getApplication(),
                Collections.singletonList(weekly), Arrays.asList(late, early, single), listener, null);
        assertEquals(Arrays.asList(early, single, late), changes.get(changes.size() - 1));

        adapter.setShowAllRides(false);
        // Noon on 2 April selects the whole day, not that exact time, so both 2 April rides count
        // and the result is 2.
        adapter.setSelectedDate(new Date(at(2, 12)));
        assertEquals(2, adapter.getItemCount());
        adapter.setShowAllRides(true);
        assertEquals(3, adapter.getItemCount());

        // Removing series 7 drops rides 1 and 2, leaving only the series 8 ride, even though
        // series 8 has no entry in the series list.
        adapter.removeSeries(weekly);
        assertEquals(1, adapter.getAllRidesCount());
        assertEquals(Collections.singletonList(single), changes.get(changes.size() - 1));
    }
}
