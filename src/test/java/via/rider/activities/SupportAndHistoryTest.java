/*
 * Signs a rider in against a BackendStandIn and checks HistoryActivity and SupportCenterActivity.
 * signIn stores the server URL and a city with id 2, creates a rider through TestRiders, saves the
 * credentials and saves the feature toggles the API returns for city 2. The first support test
 * depends on these toggles; withoutTheToggleOnlyTheMailOptionShows replaces them with city 1's.
 * RecyclerView rows are reached through row, which forces a measure and layout first, alerts are
 * read through alertMessage, and assertMailsSupport checks the mail intent that both support paths
 * start.
 */
package via.rider.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.ViaRiderApplication;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.request2.FeatureToggleRequest;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Job 30 (ride history and a receipt) and job 31 (support center lists actions, one runs) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViaRiderApplication.class)
public class SupportAndHistoryTest {

    private final BackendStandIn backend = new BackendStandIn();

    @Before
    public void signIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        // The city is saved before any screen is built, so the screens find it when they load.
        new CityRepository(app).saveCity(new CityInfo(2L, "London", new CoordinatePair(51.5, -0.12)));
        ViaApi api = ApiProvider.getInstance().getViaAPI();
        Credentials me = TestRiders.createAda(api, "+4420");
        new CredentialsRepository(app).saveCredentials(me.getId(), me.getAuthToken());
        // Saving city 2's toggles is what makes the support center show its action list in
        // supportCenterListsActionsAndOneRuns.
        new FeatureToggleRepository(app).save(api.featureToggle(new FeatureToggleRequest(me, null, false, 2L, null)).execute().body());
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Polls up to 200 rounds of 20 ms sleep plus a main-looper idle, then asserts. A timeout
     * therefore fails here, unlike the silent waits in the other test classes.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static View row(RecyclerView list, int position) {
        // Robolectric does not lay views out by itself. Without this forced 1080 by 1920 measure
        // and layout, findViewHolderForAdapterPosition returns null and itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The message of the alert shown last; null while none is. */
    private static String alertMessage() {
        // instanceof is false for null, so this also returns null when no dialog has been shown.
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) {
            return null;
        }
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message != null ? message.getText().toString() : null;
    }

    @Test
    public void historyListsPastRidesAndRowShowsReceipt() throws Exception {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvHistoryEvents);
        // The backend's history must yield exactly two rides.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // With rides present, the empty-state text must be hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tvHistoryEmpty).getVisibility());
        assertTrue(((TextView) row(list, 0).findViewById(R.id.tvHistoryEventRoute)).getText().toString().contains("King's Cross"));

        // row is called again so the list is laid out before the click.
        row(list, 0).performClick();
        await(() -> alertMessage() != null);
        String receipt = alertMessage();
        // The receipt is passed as the failure message, so a mismatch prints the whole text.
        assertTrue(receipt, receipt.contains("Base fare: £3.60") && receipt.contains("Total: £4.50"));
    }

    @Test
    public void supportCenterListsActionsAndOneRuns() throws Exception {
        SupportCenterActivity center = Robolectric.buildActivity(SupportCenterActivity.class).setup().get();
        RecyclerView list = center.findViewById(R.id.rvSupportItemsList);
        // The logo row, the header and the stand-in's two actions.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // Position 3 is the last of the four rows, the second action.
        row(list, 3).findViewById(R.id.llSupportItemContainer).performClick();
        // The action screen is started for a result, so it is read from the for-result queue
        // rather than the plain one.
        await(() -> shadowOf(center).peekNextStartedActivityForResult() != null);
        Intent details = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(SupportActionActivity.class.getName(), details.getComponent().getClassName());

        SupportActionActivity action = Robolectric.buildActivity(SupportActionActivity.class, details).setup().get();
        assertEquals("Review my fare", ((TextView) action.findViewById(R.id.tvIssueTitle)).getText().toString());
        action.findViewById(R.id.cbIssueAction).performClick();
        await(() -> "We are looking into it.".equals(alertMessage()));
        // The backend records each executed action id; exactly one, fare_review, must have run.
        assertEquals(Collections.singletonList("fare_review"), backend.executedActions());

        // Clears earlier plain starts so assertMailsSupport can only see the mail started by the
        // next click.
        shadowOf(center).clearNextStartedActivities();
        row(list, 2).findViewById(R.id.llSupportItemContainer).performClick(); // "I lost an item": a mail
        assertMailsSupport(center);
    }

    @Test
    public void withoutTheToggleOnlyTheMailOptionShows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Reuses the rider that signIn saved.
        Credentials me = new CredentialsRepository(app).getCredentials().get();
        // New York's toggles leave the support actions off.
        new FeatureToggleRepository(app).save(ApiProvider.getInstance().getViaAPI().featureToggle(new FeatureToggleRequest(me, null, false, 1L, null)).execute().body());
        SupportCenterActivity center = Robolectric.buildActivity(SupportCenterActivity.class).setup().get();
        // Without the action toggle, the platform options block shows and the action list is
        // hidden.
        assertEquals(View.VISIBLE, center.findViewById(R.id.llSupportPlatformOptions).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.rvSupportItemsList).getVisibility());
        center.findViewById(R.id.llPlatformsEmailBtn).performClick();
        assertMailsSupport(center);
    }

    /**
     * Waits for the next plain start, then requires a SENDTO intent addressed only to the
     * backend's support address.
     */
    private static void assertMailsSupport(SupportCenterActivity center) throws InterruptedException {
        await(() -> shadowOf(center).peekNextStartedActivity() != null);
        Intent mail = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{BackendStandIn.SUPPORT_EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
