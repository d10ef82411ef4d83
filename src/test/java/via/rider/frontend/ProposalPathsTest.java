package via.rider.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendStandIn;
import via.rider.frontend.entity.account.AccountCreationRequest;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.ride.ProposalRequestBody;
import via.rider.frontend.entity.signup.AddressInfo;
import via.rider.frontend.entity.signup.SignupRequest;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.request2.CreateAccountRequest;
import via.rider.frontend.response.ProposalsResponse;
import via.rider.settings.AppSettings;

/**
 * Proposals for a trip (job 20) through the map screen's proposal request: a longer trip and more
 * passengers cost more, as the stand-in's rule says; the screen itself doesn't compile yet.
 */
@RunWith(RobolectricTestRunner.class)
public class ProposalPathsTest {

    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void tearDown() {
        backend.stop();
    }

    private static int sharedCost(Credentials rider, double toLat, int passengers) throws Exception {
        ProposalsResponse response = new ProposalRequest(rider, null, new ProposalRequestBody(rider.getId(),
                new CoordinatePair(40.0, -73.0), new CoordinatePair(toLat, -73.0), passengers, null, null, null, null),
                null, null, false, false, null, false, false, false, false, false, false, null, null)
                .executeSynchronously().body();
        assertEquals(2, response.getProposals().size());
        int cost = response.getProposals().get(0).getProposal().getRideInfo().getRideCost();
        assertEquals(2 * cost, (int) response.getProposals().get(1).getProposal().getRideInfo().getRideCost());
        return cost;
    }

    @Test
    public void proposalsPricedByDistanceAndPassengers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        Credentials rider = ApiProvider.getInstance().getViaAPI().createAccount(new CreateAccountRequest(null, 2L, null,
                new AccountCreationRequest(new AddressInfo("Ada", "L", null),
                        new SignupRequest("ada@example.com", "+4420", null, null, false), "pw", null, null, null, null, null), null))
                .execute().body().getWhoAmI();
        int tenKm = sharedCost(rider, 40.0 + 10 / 111.195, 1);
        int twentyKm = sharedCost(rider, 40.0 + 20 / 111.195, 1);
        assertTrue(Math.abs(tenKm - 1200) <= 1);
        assertTrue(Math.abs(twentyKm - 2200) <= 1);
        assertTrue(Math.abs(sharedCost(rider, 40.0 + 10 / 111.195, 3) - 2400) <= 2);
    }
}
