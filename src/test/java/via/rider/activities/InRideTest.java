package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyratra.android.StandInRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;
import via.rider.TestRiders;
import via.rider.components.CustomRatingBar;
import via.rider.components.TippingView;
import via.rider.dialog.FeedbackDialog;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.managers.BatteryModeManager;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** In the ride (issue 15): a rider whose booked ride the stand-in holds starts the app and follows the ride. */
@RunWith(RobolectricTestRunner.class)
public class InRideTest {

    private final BackendStandIn backend = new BackendStandIn();
    private long rideId, riderId;
    private boolean backendNewsfeed;
    private ActivityController<MapActivity> screen;
    @Rule
    public final StandInRule recommendations = new StandInRule();

    @After
    public void tearDown() {
        if (screen != null) {
            MapStart.end(screen); // off the app's event bus, which outlives the test
        }
        backend.stop();
        System.clearProperty("standin.location");
    }

    @Test
    public void driverEtaFollowsTheHeartbeat() throws Exception {
        MapActivity map = openMapInRide();
        String first = map.pickupEtaText.getText().toString();
        backend.shiftClock(2);
        heartbeatsUntil(() -> !"4 min".equals(map.pickupEtaText.getText().toString()));
        assertEquals("4 min", first);
        assertEquals("2 min", map.pickupEtaText.getText().toString());
    }

    @Test
    public void cancellingAfterTheFreeMinutesShowsAndChargesTheFee() throws Exception {
        MapActivity map = openMapInRide();
        backend.shiftClock(3);
        map.findViewById(R.id.btnAcceptedCancel).performClick();
        String fee = "Cancelling now costs a fee of £2.00.";
        ScreenWait.await(() -> fee.equals(shown(android.R.id.message)));
        assertEquals(fee, shown(android.R.id.message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreenWait.await(() -> backend.cancelFeeOf(rideId) >= 0);
        heartbeatsUntil(() -> !map.findViewById(R.id.accepted_proposal_layout).isShown());
        assertEquals(200, backend.cancelFeeOf(rideId));
        assertFalse(map.findViewById(R.id.accepted_proposal_layout).isShown());
    }

    @Test
    public void cancellingRightAfterBookingAsksWithoutAFee() throws Exception {
        MapActivity map = openMapInRide();
        map.findViewById(R.id.btnAcceptedCancel).performClick();
        ScreenWait.await(() -> shown(R.id.alertTitle) != null);
        assertEquals("Cancel your ride?", shown(R.id.alertTitle));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreenWait.await(() -> backend.cancelFeeOf(rideId) >= 0);
        assertEquals(0, backend.cancelFeeOf(rideId));
    }

    @Test
    public void completedRideIsRatedAndTipped() throws Exception {
        MapActivity map = openMapInRide();
        backend.shiftClock(17);
        heartbeatsUntil(() -> map.rideDialog != null);
        FeedbackDialog dialog = map.rideDialog;
        assertTrue(dialog.isShowing());
        ((CustomRatingBar) dialog.findViewById(R.id.rbFeedbackRating)).setRating(4f);
        ((CheckBox) ((ViewGroup) dialog.findViewById(R.id.rvRateLabels)).getChildAt(1)).setChecked(true);
        TippingView tips = dialog.findViewById(R.id.vFeedbackTipping);
        tips.setExpanded(true);
        ((LinearLayout) tips.getChildAt(1)).getChildAt(2).performClick();
        dialog.findViewById(R.id.btnFeedbackSubmit).performClick();
        ScreenWait.await(() -> backend.feedbackOf(rideId) != null && !backend.tipsOf(riderId).isEmpty());
        assertEquals(4, backend.feedbackOf(rideId).path("rating").asInt());
        assertTrue(backend.feedbackOf(rideId).toString().contains("Clean van"));
        assertEquals(200, backend.tipsOf(riderId).get(0).path("tip_value").asInt());
    }

    @Test
    public void riderBoardsOnceTheVanIsNear() throws Exception {
        MapActivity map = openMapInRide();
        backend.shiftClock(3);
        map.findViewById(R.id.btnAcceptedBoard).performClick();
        heartbeatsUntil(() -> map.findViewById(R.id.spread_the_love_layout).isShown());
        assertTrue(backend.rideState("ada@example.com").startsWith("BOARDED"));
        assertTrue(map.findViewById(R.id.spread_the_love_layout).isShown());
        assertFalse(map.findViewById(R.id.accepted_proposal_layout).isShown());
        assertTrue(map.findViewById(R.id.llSpreadTheLove).isShown()); // the city's enjoy-the-ride texts
        assertEquals("Enjoy your ride, Ada!", ((TextView) map.findViewById(R.id.tvSpreadTheLoveHeader)).getText().toString());
    }

    @Test
    public void addingAPassengerShowsTheNewPrice() throws Exception {
        MapActivity map = openMapInRide();
        map.findViewById(R.id.btnAcceptedMorePassengers).performClick();
        ScreenWait.await(() -> shown(R.id.tvActionDialogBody) != null);
        assertEquals("The new price is £7.50.", shown(R.id.tvActionDialogBody));
        assertEquals("ACCEPTED, 2 passengers", backend.rideState("ada@example.com"));
    }

    @Test
    public void riderAsksTheDriverToCallOrCallsTheMaskedNumber() throws Exception {
        MapActivity map = openMapInRide();
        map.findViewById(R.id.btnAcceptedAskDriverToCall).performClick();
        ScreenWait.await(() -> shown(android.R.id.message) != null);
        assertEquals("Sam will call you in a moment.", shown(android.R.id.message));
        map.findViewById(R.id.btnAcceptedCallDriver).performClick();
        ScreenWait.await(() -> shown(R.id.tvViaDialogMessage) != null);
        assertEquals("+4420790" + String.format("%05d", rideId), shown(R.id.tvViaDialogMessage));
    }

    @Test
    public void newsfeedInTheRideShowsRecommendations() throws Exception {
        backendNewsfeed = true;
        MapActivity map = openMapInRide();
        backend.shiftClock(7);
        LinearLayout feed = map.findViewById(R.id.llInRideFeed);
        heartbeatsUntil(() -> feed.getChildCount() > 0);
        assertTrue(feed.isShown());
        assertEquals("In ride feed item 1", ((TextView) feed.getChildAt(1)).getText().toString());
        ImageView thumbnail = (ImageView) feed.getChildAt(0);
        heartbeatsUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);
        assertEquals(1, recommendations.server.hits("recommendations.multiple-get").size());
    }

    /** The text of a view of the dialog shown last; null without one. */
    private static String shown(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(viewId);
        return view == null ? null : view.getText().toString();
    }

    /** Runs the screen's clock on (heartbeats every 10 s) until the condition holds, 60 s at most. */
    private static void heartbeatsUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    private MapActivity openMapInRide() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BatteryModeManager.getInstance().setEnabled(false); // a singleton: an earlier ride may have turned it on
        String url = backend.start(0);
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit().putString(AppSettings.KEY_SERVER_URL, url).commit();
        System.setProperty("standin.location", "51.5074,-0.1278");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Credentials who = TestRiders.createAda(ApiProvider.getInstance().getViaAPI(), "+447700900123");
        new CredentialsRepository(app).saveCredentials(who.getId(), who.getAuthToken());
        riderId = who.getId();
        backend.setNewsfeed("ada@example.com", backendNewsfeed);
        rideId = backend.bookRide("ada@example.com", 51.5074, -0.1278, 51.5155, -0.0922, 500);

        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        screen = Robolectric.buildActivity(MapActivity.class, next).setup();
        MapActivity map = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ScreenWait.await(() -> map.getAcceptedProposalController().getPickupEtaMessage() != null);
        return map;
    }
}
