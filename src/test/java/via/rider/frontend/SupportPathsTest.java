/*
 * Checks payment history, price breakdown and support actions through request classes run with
 * executeSynchronously, against a BackendStandIn started inside the test. The rider and ride id
 * are made as in FeedbackPathsTest. The support action list must be fetched before an action is
 * run, because the action id comes from that list.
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
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.request.PaymentHistoryRequest;
import via.rider.frontend.request.PriceBreakdownRequest;
import via.rider.frontend.request.SupportActionRequest;
import via.rider.frontend.request.SupportActionsListRequest;
import via.rider.frontend.request.TripSupportActionsListRequest;
import via.rider.settings.AppSettings;

/**
 * Ride history and receipts (job 30) and support actions (job 31) through the app's requests;
 * their screens (HistoryActivity, SupportCenterActivity) don't compile yet.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportPathsTest {

    private final BackendStandIn backend = new BackendStandIn();

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void historyBreakdownAndSupportAction() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        Credentials rider = TestRiders.createAda(ApiProvider.getInstance().getViaAPI(), "+4420");
        // Times here are in seconds: the current milliseconds divided by 1000, minus two days of
        // 86400 seconds each.
        long twoDaysAgo = System.currentTimeMillis() / 1000 - 2 * 86400;
        long lastEvent = new PaymentHistoryRequest(rider, 0, 0, null, null, null, null).executeSynchronously().body().getLastEventTs();
        // The last history event must fall within 60 seconds of two days ago. This allows for the
        // time that passes between the backend taking its time and this line.
        assertTrue(Math.abs(lastEvent - twoDaysAgo) < 60);
        // Derived as in the feedback test: rider id times 100 plus 1.
        long rideId = rider.getId() * 100 + 1;
        assertTrue(new PriceBreakdownRequest(rider, 2L, null, rideId, null, null).executeSynchronously().isSuccessful());

        // The second entry of the trip support list must be titled Help center.
        assertEquals("Help center", new TripSupportActionsListRequest(rider, 2L, null, null, 0, 10, null, null)
                .executeSynchronously().body().getSupportActionsList().get(1).getItemTitle());
        List<SupportAction> actions = new SupportActionsListRequest(rider, 2L, null, "1", null, null, null)
                .executeSynchronously().body().getActions();
        assertEquals(2, actions.size());
        // The id of the second action is sent for this ride. The backend must answer with the
        // title Thanks and record fare_review as the only action executed.
        String title = new SupportActionRequest(rider, null, 2L, null, rideId, actions.get(1).getActionId(), null, null)
                .executeSynchronously().body().getTitle();
        assertEquals("Thanks", title);
        assertEquals(Collections.singletonList("fare_review"), backend.executedActions());
    }
}
