package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;
import via.rider.ViaRiderApplication;
import via.rider.adapters.JourneysAdapter;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.account.AccountCreationRequest;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.location.RideLocation;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledRide;
import via.rider.frontend.entity.ride.prescheduled.RepeatOption;
import via.rider.frontend.entity.ride.prescheduled.RepeatType;
import via.rider.frontend.entity.signup.AddressInfo;
import via.rider.frontend.entity.signup.SignupRequest;
import via.rider.frontend.model.ride.stop.DropoffDetails;
import via.rider.frontend.model.ride.stop.PickupDetails;
import via.rider.frontend.request.BookPrescheduledRecurringRideRequest;
import via.rider.frontend.request.RecurringPreScheduledRideRequest;
import via.rider.frontend.response.PrescheduledBookResponse;
import via.rider.frontend.response.PrescheduledRidesResponse;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Job 21 (schedule a single or weekly ride) and job 22 (my next journeys: edit one ride's time, cancel another). */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViaRiderApplication.class)
public class ScheduledRidesTest {

    private static final long SLOT_MS = 1800_000L;
    private final BackendStandIn backend = new BackendStandIn();
    private Credentials rider;

    @Before
    public void logIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        rider = ApiProvider.getInstance().getViaAPI().createAccount(new via.rider.frontend.request2.CreateAccountRequest(null, 2L, null,
                new AccountCreationRequest(new AddressInfo("Ada", "L", null), new SignupRequest("ada@example.com",
                        "+442071234567", null, null, false), "pw", null, null, null, null, null), null)).execute().body().getWhoAmI();
        new CredentialsRepository(app).saveCredentials(rider.getId(), rider.getAuthToken());
    }

    @After
    public void stop() {
        backend.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static long firstSlotMs() {
        return (System.currentTimeMillis() / SLOT_MS + 1) * SLOT_MS;
    }

    /** Opens the picker (for the given intent), waits for the offered slots, picks the start time and confirms. */
    private static SchedulePickerActivity pick(Intent intent, long startMs, RepeatType repeat) throws InterruptedException {
        SchedulePickerActivity picker = Robolectric.buildActivity(SchedulePickerActivity.class, intent).setup().get();
        await(() -> picker.findViewById(R.id.rlSchedulerView).getVisibility() == View.VISIBLE);
        ((RideSchedulePicker) picker.findViewById(R.id.tpSchedulePicker)).setSelectedTime(startMs);
        if (repeat != null) {
            picker.onSeriesTypeSelected(new RepeatOption(repeat, repeat.name()));
        }
        picker.findViewById(R.id.btnSetPickupTime).performClick();
        return picker;
    }

    @Test
    public void weeklyScheduleComesBackFromTheOfferedSlots() throws Exception {
        long start = firstSlotMs() + 4 * SLOT_MS;
        SchedulePickerActivity picker = pick(new Intent(RuntimeEnvironment.getApplication(), SchedulePickerActivity.class), start, RepeatType.W);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        RideSchedule schedule = (RideSchedule) shadowOf(picker).getResultIntent()
                .getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE");
        assertEquals(start, schedule.getStartDate().getTime());
        assertEquals(RepeatType.W, schedule.getRepeatType());
        assertTrue(schedule.getRecurrenceEnd().getTime() > start);
    }

    private PrescheduledBookResponse book(long startMs) throws Exception {
        RideLocation from = new RideLocation(new CoordinatePair(51.5074, -0.1278), "Trafalgar Square", null);
        RideLocation to = new RideLocation(new CoordinatePair(51.5033, -0.1195), "London Eye", null);
        return new BookPrescheduledRecurringRideRequest(rider, 1L, new PickupDetails(from, startMs / 1000), new DropoffDetails(to),
                null, null, null, null).executeSynchronously().body();
    }

    @Test
    public void journeysListEditsOneRideAndCancelsAnother() throws Exception {
        PrescheduledBookResponse kept = book(firstSlotMs() + 2 * SLOT_MS);
        PrescheduledBookResponse dropped = book(firstSlotMs() + 6 * SLOT_MS);
        MyNextJourneysActivity journeys = Robolectric.buildActivity(MyNextJourneysActivity.class).setup().get();
        RecyclerView list = journeys.findViewById(R.id.prescheduledRides);
        await(() -> list.getAdapter() != null && ((JourneysAdapter) list.getAdapter()).getAllRidesCount() == 2);

        PrescheduledRide ride = kept.getPrescheduledRecurringSeriesRides().get(0);
        long moved = firstSlotMs() + 10 * SLOT_MS;
        Intent edit = new Intent(journeys, SchedulePickerActivity.class)
                .putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT", ride)
                .putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT", kept.getPrescheduledRecurringSeries());
        SchedulePickerActivity picker = pick(edit, moved, null);
        await(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        journeys.onRideCancelClick(dropped.getPrescheduledRecurringSeries(), dropped.getPrescheduledRecurringSeriesRides().get(0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ((JourneysAdapter) list.getAdapter()).getAllRidesCount() == 1);

        List<PrescheduledRide> left = new RecurringPreScheduledRideRequest(rider, null, null, null, null)
                .executeSynchronously().body().getPrescheduledRecurringSeriesRides();
        assertEquals(1, left.size());
        assertEquals(ride.getId(), left.get(0).getId());
        assertEquals(moved / 1000, left.get(0).getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs().longValue());
    }
}
