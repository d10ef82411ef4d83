/*
 * Two map tests that use MapStart to open MapActivity against the backend and to close it again.
 * The first adds a business profile through the API, reloads the map's profile data and picks that
 * profile from the dialog opened by the profile view. It then checks both the local current
 * persona and the selected persona the server reports. The second saves a toggle that turns on the
 * travel reason popup, fills in pickup and drop-off, and prepares a schedule for the next day. It
 * posts the event that a chosen time sends, picks the second reason and checks that it was stored.
 */
package via.rider.activities;

import static via.rider.activities.ScreenWait.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Date;

import standin.BackendStandIn;
import via.rider.ViaRiderApplication;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.eventbus.event.RideScheduleTimeSetEvent;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.entity.persona.PersonaType;
import via.rider.frontend.request.body.AddPersonaRequestBody;
import via.rider.frontend.request.body.PrescheduledTimeslotsRequestBody;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.frontend.response.FeatureToggleResponse;
import via.rider.util.AccountUtils;
import viavan.rider.R;

/** Business profiles on the map (job 14): a tap on the map's profile view switches to the work profile; a scheduled ride asks the travel reason. */
@RunWith(RobolectricTestRunner.class)
public class WorkProfileOnMapTest {

    /**
     * One server per test instance, shut down through MapStart.close after each test.
     */
    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void tearDown() {
        MapStart.close(backend);
    }

    @Test
    public void mapSwitchesToTheWorkProfile() throws Exception {
        MapActivity map = MapStart.open(backend).get();
        ViaApi api = ApiProvider.getInstance().getViaAPI();
        // The id the server assigns is kept so the test can find the dialog row and compare the
        // results.
        Long work = api.addPersonaRequest(new AddPersonaRequestBody(MapStart.ada, new PersonaInfo(null, "ada@work.example",
                null, PersonaType.SELF_BUSINESS, null, null), 2L, null)).execute().body().getNewPersonaId();
        // The new persona only appears in the local list after the profile data is loaded again,
        // so the test waits until it is there.
        map.loadProfilePaymentAccount();
        await(() -> AccountUtils.getPersonaById(work) != null);

        map.findViewById(R.id.proposalProfilePaymentView).performClick();
        // The dialog rows are taken to follow the order of AccountUtils.getPersonas, so the row to
        // click is that list's index of the work persona.
        int row = AccountUtils.getPersonas().indexOf(AccountUtils.getPersonaById(work));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
        await(() -> work.equals(AccountUtils.getCurrentPersona().getPersonaId()));

        assertEquals(work, AccountUtils.getCurrentPersona().getPersonaId());
        // Asks the server as well, so the switch is known to have been sent and not only applied
        // locally.
        assertEquals(work, api.getAccount(new CityScopedRequest(MapStart.ada, 2L, null)).execute().body().getPersonas().getSelectedPersonaId());
        await(() -> !map.heartbeatActive); // the switch's heartbeat answers before the screen ends (else its loop outlives the test)
    }

    @Test
    public void scheduledRideAsksForTheTravelReasonAndKeepsThePick() throws Exception {
        MapActivity map = MapStart.open(backend).get();
        // Saved straight into the map's own toggle store, so the popup check sees it as switched
        // on.
        map.featureToggles.save(new FeatureToggleResponse(null, Collections.singletonMap("show_travel_reason_popup", true)));
        map.pickupLatLng = new LatLng(51.5074, -0.1278);
        map.pickupAddress = "Trafalgar Square";
        map.dropoffLatLng = new LatLng(51.5155, -0.1419);
        RideSchedule schedule = new RideSchedule();
        // 86_400_000 ms is 24 hours, so the ride is scheduled one day ahead.
        schedule.setScheduledDate(new Date(System.currentTimeMillis() + 86_400_000L));
        ((SuggestedProposalView) map.findViewById(R.id.describe_proposal_layout)).getProposalPreschedulingView().initScheduler(
                ApiProvider.getInstance().getViaAPI().getPrescheduledTimeslots(new PrescheduledTimeslotsRequestBody(MapStart.ada, 2L,
                        null, null, null, null)).execute().body(), schedule, false, null);

        // Posts the event directly instead of going through the picker's own UI.
        ViaRiderApplication.getInstance().getEventBus().post(new RideScheduleTimeSetEvent(schedule, null));
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("What is this ride for?", shadowOf(reasons).getTitle().toString());
        // Item 1 is the second reason in the list, which the test expects to be "Office commute".
        shadowOf(reasons).clickOnItem(1);
        // Runs the click's queued work before the stored reason is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Office commute", map.travelReasonRepository.getLastTravelReason());
    }
}
