package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

import standin.BackendStandIn;
import standin.GoogleStandIn;
import standin.PaymentProviderStandIn;
import via.rider.adapters.JourneysAdapter;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledRide;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledSeries;
import via.rider.frontend.entity.ride.prescheduled.RepeatOption;
import via.rider.frontend.entity.ride.prescheduled.RepeatType;
import via.rider.frontend.request.RecurringPreScheduledRideRequest;
import via.rider.frontend.response.PrescheduledRidesResponse;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/**
 * Jobs 21 and 22 from the map: the rider schedules a single ride and a weekly one (the scheduler's
 * result goes back to the map, which books it), sees both in My next journeys, moves the single
 * ride to another time and cancels the weekly series.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledRidesTest {

    private static final long SLOT_MS = 1800_000L;
    private static final String EXTRA = "via.rider.activities.SchedulePickerActivity.";
    private final BackendStandIn backend = new BackendStandIn();
    private final GoogleStandIn google = new GoogleStandIn();
    private final PaymentProviderStandIn provider = new PaymentProviderStandIn();

    @After
    public void tearDown() {
        MapStart.close(backend);
        google.stop();
        provider.stop();
    }

    private static long slot(int n) {
        return (System.currentTimeMillis() / SLOT_MS + 1 + n) * SLOT_MS;
    }

    /** Opens the picker, waits for the offered slots, picks the start (and repeat until the end) and confirms. */
    private static SchedulePickerActivity pick(Intent intent, long startMs, RepeatType repeat, long endMs) throws Exception {
        SchedulePickerActivity picker = Robolectric.buildActivity(SchedulePickerActivity.class, intent).setup().get();
        ScreenWait.await(() -> picker.findViewById(R.id.rlSchedulerView).getVisibility() == View.VISIBLE);
        ((RideSchedulePicker) picker.findViewById(R.id.tpSchedulePicker)).setSelectedTime(startMs);
        if (repeat != null) {
            picker.onSeriesTypeSelected(new RepeatOption(repeat, repeat.name()));
            picker.onEndDateSelected(new Date(endMs));
        }
        picker.findViewById(R.id.btnSetPickupTime).performClick();
        return picker;
    }

    /** The scheduler's result goes back to the map, the rider confirms; returns the journeys screen the map opens. */
    private static Intent bookFromMap(MapActivity map, long startMs, RepeatType repeat, long endMs) throws Exception {
        SchedulePickerActivity picker = pick(new Intent(map, SchedulePickerActivity.class), startMs, repeat, endMs);
        map.onActivityResult(11, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        map.findViewById(R.id.confirm_proposal_button).performClick();
        Intent[] opened = new Intent[1];
        ScreenWait.await(() -> (opened[0] = shadowOf(map).getNextStartedActivity()) != null
                && MyNextJourneysActivity.class.getName().equals(opened[0].getComponent().getClassName()));
        return opened[0];
    }

    @Test
    public void singleAndWeeklyRidesBookedFromTheMapAreEditedAndCancelledInMyNextJourneys() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_GOOGLE_API_URL, google.start(0)).commit();
        ActivityController<MapActivity> start = MapStart.open(backend);
        MapActivity map = start.get();
        RideRequestTest.addCard(map, provider);
        RideRequestTest.pickup(map);
        RideRequestTest.dropoff(map, 51.5055, -0.0754, "Tower Bridge");
        bookFromMap(map, slot(2), null, 0);
        MapStart.end(start);
        start = Robolectric.buildActivity(MapActivity.class, start.getIntent()).setup();
        map = start.get();
        RideRequestTest.pickup(map);
        RideRequestTest.dropoff(map, 51.5194, -0.1270, "British Museum");
        Intent opened = bookFromMap(map, slot(6), RepeatType.W, slot(6) + 15 * 86_400_000L);

        MapStart.end(start);
        ActivityController<MyNextJourneysActivity> screen = Robolectric.buildActivity(MyNextJourneysActivity.class, opened).setup();
        MyNextJourneysActivity journeys = screen.get();
        RecyclerView list = journeys.findViewById(R.id.prescheduledRides);
        ScreenWait.await(() -> list.getAdapter() != null && ((JourneysAdapter) list.getAdapter()).getAllRidesCount() == 4);

        PrescheduledRidesResponse listed = new RecurringPreScheduledRideRequest(MapStart.ada, null, null, null, null).executeSynchronously().body();
        List<PrescheduledRide> rides = listed.getPrescheduledRecurringSeriesRides();
        PrescheduledSeries single = listed.getPrescheduledRecurringSeries().get(0), weekly = listed.getPrescheduledRecurringSeries().get(1);
        assertEquals(3, weekly.getRidesNumber());
        PrescheduledRide ride = rides.get(0);
        Intent edit = new Intent(journeys, SchedulePickerActivity.class)
                .putExtra(EXTRA + "EXTRA_RIDE_TO_EDIT", ride).putExtra(EXTRA + "EXTRA_SERIES_TO_EDIT", single);
        SchedulePickerActivity picker = pick(edit, slot(10), null, 0);
        ScreenWait.await(picker::isFinishing);

        journeys.onRideCancelClick(weekly, rides.get(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViaDialogPositive).performClick();
        ScreenWait.await(() -> ((JourneysAdapter) list.getAdapter()).getAllRidesCount() == 1);

        screen.pause().stop().destroy();
        List<PrescheduledRide> left = new RecurringPreScheduledRideRequest(MapStart.ada, null, null, null, null)
                .executeSynchronously().body().getPrescheduledRecurringSeriesRides();
        assertEquals(1, left.size());
        assertEquals(ride.getId(), left.get(0).getId());
        assertEquals(slot(10) / 1000, left.get(0).getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs().longValue());
    }
}
