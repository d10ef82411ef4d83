/*
 * Checks ride proposals and booking through request classes run with executeSynchronously, against
 * a BackendStandIn whose URL is committed before the rider is created. The ask helper builds every
 * proposal request from one fixed origin, so only the dropoff and passenger count change between
 * calls. The test compares the first proposal of each answer, accepts one, and then uses the
 * heartbeat to read back the rider's current ride.
 */
package via.rider.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.proposal.Proposal;
import via.rider.frontend.entity.ride.ProposalEntry;
import via.rider.frontend.entity.ride.ProposalRequestBody;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.ApiErrorParser;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.request.AcceptProposalRequest;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.request.ProposalRequest;
import via.rider.settings.AppSettings;

/**
 * Job 20 through the app's requests (the map screen that sends them doesn't compile yet): a longer
 * trip with more riders costs more and arrives later, a dropoff outside the service area is
 * refused, and an accepted proposal becomes the rider's booked ride.
 */
@RunWith(RobolectricTestRunner.class)
public class RideProposalsTest {

    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * All other request fields are fixed. lat and lng set the dropoff, passengers sets the rider
     * count, and the origin is always 51.5074, -0.1278.
     */
    private static ProposalRequest ask(Credentials rider, double lat, double lng, int passengers) {
        ProposalRequestBody trip = new ProposalRequestBody(rider.getId(), new CoordinatePair(51.5074, -0.1278),
                new CoordinatePair(lat, lng), passengers, null, null, null, null);
        return new ProposalRequest(rider, null, trip, null, null, false, true, Collections.emptyMap(),
                true, true, true, true, true, true, null, null);
    }

    @Test
    public void proposalsFollowTheTripAndOneIsBooked() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        Credentials rider = TestRiders.createAda(ApiProvider.getInstance().getViaAPI(), "+442071234567");

        // The first dropoff is close to the origin with one rider; the second is farther away with
        // three.
        List<ProposalEntry> museum = ask(rider, 51.5194, -0.127, 1).executeSynchronously().body().getProposals();
        List<ProposalEntry> towerBridge = ask(rider, 51.5055, -0.0754, 3).executeSynchronously().body().getProposals();
        Proposal near = museum.get(0).getProposal(), far = towerBridge.get(0).getProposal();
        // The near trip must yield exactly two proposals, and only the first entry of each list is
        // compared.
        assertEquals(2, museum.size());
        // The far trip must cost more than twice the near one and have a later dropoff ETA.
        assertTrue(far.getRideInfo().getRideCost() > 2 * near.getRideInfo().getRideCost());
        assertTrue(far.getRideInfo().getDropoff().getEtaTime() > near.getRideInfo().getDropoff().getEtaTime());

        // This dropoff lies far outside the service area. These request classes give no Call
        // object, so parseNetworkError receives null and works from the response alone.
        retrofit2.Response<?> outside = ask(rider, 48.8566, 2.3522, 1).executeSynchronously();
        assertTrue(ApiErrorParser.parseNetworkError(null, outside) instanceof ServiceInactiveError);

        // The supplier must come from the same entry as the proposal being accepted.
        RideSupplier supplier = towerBridge.get(0).getRideSupplier();
        assertEquals(RideStatus.ACCEPTED, new AcceptProposalRequest(rider, 2L, far.getProposalId(), supplier, null, null, null, null, null, null)
                .executeSynchronously().body().getRideDetails().getRideStatus());
        // The heartbeat's current ride id must equal the accepted proposal id, which shows the
        // ride is booked under that id.
        assertEquals(far.getProposalId(), new HeartBeatRequest(rider, true, 2L, null, null, rider.getId(), null, true, 5000L, null, null)
                .executeSynchronously().body().getCurrentRideDetails().getRideId());
    }
}
