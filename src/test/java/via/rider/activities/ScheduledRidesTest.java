/*
 * Books rides from the map through the schedule picker and then edits and cancels them on the
 * journeys screen. pick() drives SchedulePickerActivity, either by dragging the time wheel or by
 * setting a time. bookFromMap() feeds the picker's result back into the map and waits for the
 * journeys screen the map opens. All times are 30-minute slots from slot(), so booked, listed and
 * edited times can be compared exactly. Two smaller tests cover the offline filter row and the
 * calendar's first week when the device locale starts weeks on the next day.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import standin.BackendStandIn;
import standin.GoogleStandIn;
import standin.PaymentProviderStandIn;
import via.rider.adapters.JourneysAdapter;
import via.rider.components.calendar.RidesCalendar;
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
 * Jobs 21 and 22 from the map: the rider opens the scheduler with the proposals' schedule button and
 * schedules a single ride (dragging the time wheel to a slot) and a weekly one (the scheduler's
 * result goes back to the map, which books it), sees both in My next journeys, moves the single
 * ride to another time and cancels the weekly series.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledRidesTest {

    /**
     * 1,800,000 ms is 30 minutes, the slot width used by slot().
     */
    private static final long SLOT_MS = 1800_000L;
    /**
     * Prefix for the picker's intent extras, joined with the names used in the edit intent.
     */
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

    /**
     * Rounds down to the current slot, then adds one slot plus n. For example, at 10:17, n=0 gives
     * 10:30, n=6 gives 13:30 and n=10 gives 15:30.
     */
    private static long slot(int n) {
        return (System.currentTimeMillis() / SLOT_MS + 1 + n) * SLOT_MS;
    }

    /**
     * Opens the picker, waits for the offered slots, picks the start (0: the rider drags the time wheel one
     * slot on from "Now", to the first slot offered), repeat until the end, and confirms.
     */
    private static SchedulePickerActivity pick(Intent intent, long startMs, RepeatType repeat, long endMs) throws Exception {
        // The picker has finished loading once rlSchedulerView is visible; before that the wheels
        // may have no slots.
        SchedulePickerActivity picker = Robolectric.buildActivity(SchedulePickerActivity.class, intent).setup().get();
        ScreenWait.await(() -> picker.findViewById(R.id.rlSchedulerView).getVisibility() == View.VISIBLE);
        RideSchedulePicker wheels = picker.findViewById(R.id.tpSchedulePicker);
        if (startMs == 0) {
            // Child 1 is the wheel column the drag targets; the test waits until it has been laid
            // out, because a zero height would make the touch coordinates meaningless.
            View times = wheels.getChildAt(1);
            ScreenWait.await(() -> times.getHeight() > 0);
            // The drag starts at the column's centre and moves up by a fifth of its height, which
            // the test treats as one row.
            float x = times.getWidth() / 2f, y = times.getHeight() / 2f, slotHeight = times.getHeight() / 5f;
            long t = SystemClock.uptimeMillis();
            times.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            times.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x, y - slotHeight, 0));
            times.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y - slotHeight, 0));
            // Robolectric does not draw on its own, so the wheel is drawn into an off-screen
            // bitmap on each poll to let its settling animation advance.
            Canvas frame = new Canvas(Bitmap.createBitmap(wheels.getWidth(), wheels.getHeight(), Bitmap.Config.ARGB_8888));
            ScreenWait.await(() -> { // the screen's frames, in which the wheel settles
                wheels.draw(frame);
                return wheels.getDate().getTime() == slot(0);
            });
        } else {
            wheels.setSelectedTime(startMs);
        }
        // A repeat type needs both the series type and the end date; a single ride sets neither.
        if (repeat != null) {
            picker.onSeriesTypeSelected(new RepeatOption(repeat, repeat.name()));
            picker.onEndDateSelected(new Date(endMs));
        }
        picker.findViewById(R.id.btnSetPickupTime).performClick();
        return picker;
    }

    /** The proposals' schedule button opens the scheduler, whose result goes back to the map, the rider confirms; returns the journeys screen the map opens. */
    private static Intent bookFromMap(MapActivity map, long startMs, RepeatType repeat, long endMs) throws Exception {
        // Shadow started activities are consumed in order, so this reads the intent the schedule
        // button just launched.
        map.findViewById(R.id.rlShowSchedulerBtn).performClick();
        Intent scheduler = shadowOf(map).getNextStartedActivity();
        assertEquals(SchedulePickerActivity.class.getName(), scheduler.getComponent().getClassName());
        SchedulePickerActivity picker = pick(scheduler, startMs, repeat, endMs);
        // The picker's result code and intent go back to the map by hand under request code 11,
        // just as a real return from the picker would deliver them.
        map.onActivityResult(11, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        map.findViewById(R.id.confirm_proposal_button).performClick();
        Intent[] opened = new Intent[1];
        // Any other activities started on the way are skipped until the journeys screen appears;
        // its intent is kept so the test can open that screen later.
        ScreenWait.await(() -> (opened[0] = shadowOf(map).getNextStartedActivity()) != null
                && MyNextJourneysActivity.class.getName().equals(opened[0].getComponent().getClassName()));
        return opened[0];
    }

    @Test
    public void offlineTheAllRidesRowSwitchesTheFilter() {
        // With every network removed the device is offline, and the All rides row must still
        // toggle its checkbox.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        MyNextJourneysActivity journeys = Robolectric.buildActivity(MyNextJourneysActivity.class).setup().get();
        journeys.findViewById(R.id.llCalendarAllRides).performClick();
        assertTrue(((CheckBox) journeys.findViewById(R.id.cbCalendarAllRides)).isChecked());
    }

    @Test
    public void theCalendarsFirstWeekHoldsTodayWhenTheWeekStartsTomorrow() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            // Etc/GMT+12 is UTC−12 and Etc/GMT-14 is UTC+14, because the POSIX-style names invert
            // the sign.
            for (String id : new String[] {"Etc/GMT+12", "Etc/GMT-14"}) { // 26 hours apart, so one is not on a Saturday (the day the old count was right whatever the first day)
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
                    break;
                }
            }
            Calendar today = Calendar.getInstance();
            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so %7 indexes the next day's tag.
            // Monday=2, for example, picks "tue"; Saturday would give "sun" but has been ruled
            // out.
            String tomorrow = new String[] {"sun", "mon", "tue", "wed", "thu", "fri", "sat"}[today.get(Calendar.DAY_OF_WEEK) % 7];
            // The Unicode "fw" extension sets the locale's first day of the week.
            Locale.setDefault(Locale.forLanguageTag("en-GB-u-fw-" + tomorrow)); // the device's weeks start tomorrow
            MapStart.open(backend);
            MyNextJourneysActivity journeys = Robolectric.buildActivity(MyNextJourneysActivity.class).setup().get();
            RidesCalendar calendar = journeys.findViewById(R.id.cvCalendar);
            ScreenWait.await(() -> calendar.getChildCount() > 0);

            // Row 0 is the first week and cell 6 its last day, which is today when the week begins
            // tomorrow.
            TextView lastOfFirstWeek = (TextView) ((LinearLayout) calendar.getChildAt(0)).getChildAt(6);
            assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), lastOfFirstWeek.getText().toString()); // today ends the first week
        } finally {
            // Time zone and locale defaults apply to the whole JVM, so they are restored even if
            // an assertion fails.
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }

    @Test
    public void singleAndWeeklyRidesBookedFromTheMapAreEditedAndCancelledInMyNextJourneys() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_GOOGLE_API_URL, google.start(0)).commit();
        backend.setToggle(2, "allow_prescheduling_rides", true); // London's riders may schedule
        ActivityController<MapActivity> start = MapStart.open(backend);
        MapActivity map = start.get();
        RideRequestTest.addCard(map, provider);
        RideRequestTest.pickup(map);
        RideRequestTest.dropoff(map, 51.5055, -0.0754, "Tower Bridge");
        // Start time 0 makes pick() drag the wheel, which books the single ride at slot(0).
        bookFromMap(map, 0, null, 0);
        MapStart.end(start);
        // A fresh map built from the same start intent gives the second booking a clean trip.
        start = Robolectric.buildActivity(MapActivity.class, start.getIntent()).setup();
        map = start.get();
        RideRequestTest.pickup(map);
        RideRequestTest.dropoff(map, 51.5194, -0.1270, "British Museum");
        // The weekly series runs from slot(6) for 15 days (15 × 86,400,000 ms), which covers days
        // 0, 7 and 14, so three rides; this is the 3 asserted below.
        Intent opened = bookFromMap(map, slot(6), RepeatType.W, slot(6) + 15 * 86_400_000L);

        MapStart.end(start);
        ActivityController<MyNextJourneysActivity> screen = Robolectric.buildActivity(MyNextJourneysActivity.class, opened).setup();
        MyNextJourneysActivity journeys = screen.get();
        RecyclerView list = journeys.findViewById(R.id.prescheduledRides);
        // Four rides in total: the single one plus the three weekly ones.
        ScreenWait.await(() -> list.getAdapter() != null && ((JourneysAdapter) list.getAdapter()).getAllRidesCount() == 4);

        PrescheduledRidesResponse listed = new RecurringPreScheduledRideRequest(MapStart.ada, null, null, null, null).executeSynchronously().body();
        List<PrescheduledRide> rides = listed.getPrescheduledRecurringSeriesRides();
        // The test relies on the series coming back in booking order: single first, weekly second.
        PrescheduledSeries single = listed.getPrescheduledRecurringSeries().get(0), weekly = listed.getPrescheduledRecurringSeries().get(1);
        assertEquals(3, weekly.getRidesNumber());
        PrescheduledRide ride = rides.get(0);
        // The API reports slot times in seconds, hence the division by 1000.
        assertEquals(slot(0) / 1000, ride.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs().longValue());
        Intent edit = new Intent(journeys, SchedulePickerActivity.class)
                .putExtra(EXTRA + "EXTRA_RIDE_TO_EDIT", ride).putExtra(EXTRA + "EXTRA_SERIES_TO_EDIT", single);
        SchedulePickerActivity picker = pick(edit, slot(10), null, 0);
        // The picker finishes once the edit has been saved.
        ScreenWait.await(picker::isFinishing);

        // Cancelling the weekly series removes all three of its rides, leaving the edited single
        // ride as the only one.
        journeys.onRideCancelClick(weekly, rides.get(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnViaDialogPositive).performClick();
        ScreenWait.await(() -> ((JourneysAdapter) list.getAdapter()).getAllRidesCount() == 1);

        // The journeys screen is destroyed before the final read from the API.
        screen.pause().stop().destroy();
        List<PrescheduledRide> left = new RecurringPreScheduledRideRequest(MapStart.ada, null, null, null, null)
                .executeSynchronously().body().getPrescheduledRecurringSeriesRides();
        assertEquals(1, left.size());
        assertEquals(ride.getId(), left.get(0).getId());
        // The remaining ride keeps its id but now opens at slot(10).
        assertEquals(slot(10) / 1000, left.get(0).getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs().longValue());
    }
}
