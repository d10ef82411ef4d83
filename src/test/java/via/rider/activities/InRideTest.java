/*
 * Drives booking and the ride on MapActivity against BackendStandIn for the app's API,
 * GoogleStandIn (whose URL becomes the Google API address) and PaymentProviderStandIn for cards,
 * with a StandInRule as a JUnit rule. book() opens the map through MapStart, adds a card, sets the
 * pickup and a Tower Bridge dropoff, and confirms. The tests then move the backend's clock with
 * shiftClock and run the screen's looper with heartbeatsUntil, so each backend state reaches the
 * screen. Three tests cover following, boarding, tipping and rating a ride, cancelling with a fee
 * and booking again, and withdrawing a shown proposal with back.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyratra.android.StandInRule;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.BackendStandIn;
import standin.GoogleStandIn;
import standin.PaymentProviderStandIn;
import via.rider.components.CustomRatingBar;
import via.rider.dialog.FeedbackDialog;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** In the ride (jobs 23-29): from the start, a rider books on the map (pickup, dropoff, confirm) and follows the ride the stand-in moves. */
@RunWith(RobolectricTestRunner.class)
public class InRideTest {

    private final BackendStandIn backend = new BackendStandIn();
    private final GoogleStandIn google = new GoogleStandIn();
    private final PaymentProviderStandIn provider = new PaymentProviderStandIn();
    private ActivityController<MapActivity> screen;
    @Rule
    public final StandInRule recommendations = new StandInRule();

    @After
    public void tearDown() {
        MapStart.close(backend); // off the app's event bus, which outlives the test
        google.stop();
        provider.stop();
    }

    @Test
    public void bookedRideIsFollowedBoardedTippedAndRated() throws Exception {
        MapActivity map = book();
        // The accepted ride's id arrives as a string. Parsed, it links the driver's phone number
        // and the feedback lookup to this ride.
        long rideId = Long.parseLong(map.getAcceptedProposalController().getRideId());
        View bubble = map.findViewById(R.id.llPickupPassengersBubble);
        assertFalse(bubble.isShown()); // the pre-booking passengers bubble goes with the booking
        // Runs heartbeats until a van marker exists. The pickup and van positions are then kept as
        // the baseline for the later distance check.
        heartbeatsUntil(() -> map.getMapPresenter().getVanMarker() != null);
        LatLng pickup = map.getMapPresenter().getEtaMarker().getPosition(), van = map.getMapPresenter().getVanMarker().getPosition();
        assertEquals("4 min", map.pickupEtaText.getText().toString());

        // Adding a passenger asks for confirmation with the new price. The positive button sends
        // it, and the backend's ride state must then end with "2 passengers".
        map.findViewById(R.id.btnAcceptedMorePassengers).performClick();
        ScreenWait.await(() -> shown(R.id.tvActionDialogBody) != null);
        assertEquals("The new price is £11.04.", shown(R.id.tvActionDialogBody));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnActionDialogPositive).performClick();
        ScreenWait.await(() -> backend.rideState("ada@example.com").endsWith("2 passengers"));
        assertEquals("ACCEPTED, 2 passengers", backend.rideState("ada@example.com"));
        assertEquals("2 passengers", ((TextView) map.findViewById(R.id.tvAcceptedPassengers)).getText().toString());

        map.findViewById(R.id.btnAcceptedAskDriverToCall).performClick();
        // Asking the driver to call shows a plain message naming the driver; it is dismissed, not
        // accepted.
        ScreenWait.await(() -> shown(android.R.id.message) != null);
        assertEquals("Sam will call you in a moment.", shown(android.R.id.message));
        ShadowDialog.getLatestDialog().dismiss();
        map.findViewById(R.id.btnAcceptedCallDriver).performClick();
        ScreenWait.await(() -> shown(R.id.tvViaDialogMessage) != null);
        // The driver's number is +4420790 followed by the ride id zero-padded to five digits; for
        // example, ride 42 gives +442079000042.
        assertEquals("+4420790" + String.format("%05d", rideId), shown(R.id.tvViaDialogMessage));
        ShadowDialog.getLatestDialog().dismiss();

        // After shiftClock(2), heartbeats must bring a new ETA of 2 min, and the van must have
        // moved closer.
        backend.shiftClock(2);
        heartbeatsUntil(() -> !"4 min".equals(map.pickupEtaText.getText().toString()));
        assertEquals("2 min", map.pickupEtaText.getText().toString());
        LatLng nearer = map.getMapPresenter().getVanMarker().getPosition();
        // The van must now be under 60% of its earlier distance from the pickup, so it has covered
        // more than 40% of the gap.
        assertTrue(distance(nearer, pickup) < distance(van, pickup) * 0.6);

        // The newsfeed is turned on before boarding so the in-ride feed has items to show.
        backend.setNewsfeed("ada@example.com", true);
        map.findViewById(R.id.btnAcceptedBoard).performClick();
        LinearLayout tips = map.findViewById(R.id.llInRideTippingOptions), feed = map.findViewById(R.id.llInRideFeed);
        // Waits for three tip options and at least one feed item.
        heartbeatsUntil(() -> tips.getChildCount() == 3 && feed.getChildCount() > 0);
        assertTrue(backend.rideState("ada@example.com").startsWith("BOARDED"));
        // After boarding, the accepted-proposal panel and the passengers bubble are both hidden.
        assertFalse(map.findViewById(R.id.accepted_proposal_layout).isShown());
        assertFalse(bubble.isShown());
        assertEquals("Enjoy your ride, Ada!", ((TextView) map.findViewById(R.id.tvSpreadTheLoveHeader)).getText().toString());
        assertEquals("In ride feed item 1", ((TextView) feed.getChildAt(1)).getText().toString());
        // Feed child 0 is the thumbnail and child 1 the first text item. The image arrives later,
        // so heartbeats run until it is a BitmapDrawable.
        ImageView thumbnail = (ImageView) feed.getChildAt(0);
        heartbeatsUntil(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
        // Taps the third tip option; the backend must then record a tip with tip_value 200.
        tips.getChildAt(2).performClick();
        ScreenWait.await(() -> !backend.tipsOf(MapStart.ada.getId()).isEmpty());
        assertEquals(200, backend.tipsOf(MapStart.ada.getId()).get(0).path("tip_value").asInt());

        // After shiftClock(11), heartbeats bring the feedback dialog. Once a rating of 4 is
        // submitted, the backend holds the feedback and no longer has a ride state for Ada.
        backend.shiftClock(11);
        heartbeatsUntil(() -> map.rideDialog != null);
        FeedbackDialog dialog = map.rideDialog;
        ((CustomRatingBar) dialog.findViewById(R.id.rbFeedbackRating)).setRating(4f);
        dialog.findViewById(R.id.btnFeedbackSubmit).performClick();
        ScreenWait.await(() -> backend.feedbackOf(rideId) != null);
        assertEquals(4, backend.feedbackOf(rideId).path("rating").asInt());
        assertNull(backend.rideState("ada@example.com"));
    }

    @Test
    public void cancellingAfterTheFreeMinutesChargesTheFee() throws Exception {
        MapActivity map = book();
        long rideId = Long.parseLong(map.getAcceptedProposalController().getRideId());
        // shiftClock(3) moves the backend past the free minutes, so the cancel dialog quotes a
        // fee.
        backend.shiftClock(3);
        map.findViewById(R.id.btnAcceptedCancel).performClick();
        String fee = "Cancelling now costs a fee of £2.00.";
        ScreenWait.await(() -> fee.equals(shown(android.R.id.message)));
        assertEquals(fee, shown(android.R.id.message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        heartbeatsUntil(() -> !map.findViewById(R.id.accepted_proposal_layout).isShown());
        // The backend records a cancel fee of 200 for the quoted £2.00.
        assertEquals(200, backend.cancelFeeOf(rideId));
        assertFalse(map.findViewById(R.id.accepted_proposal_layout).isShown());

        // Sets only a new dropoff; confirming the proposal shown for it must make that proposal
        // the accepted ride.
        RideRequestTest.dropoff(map, 51.5194, -0.1270, "British Museum"); // the next trip, from the same pickup
        assertEquals(new LatLng(51.5194, -0.1270), map.dropoffLatLng);
        assertTrue(map.findViewById(R.id.rvNewProposals).isShown()); // its proposal cards, with their prices
        long next = map.proposalId;
        map.findViewById(R.id.confirm_proposal_button).performClick();
        ScreenWait.await(() -> map.findViewById(R.id.accepted_proposal_layout).isShown());
        // The accepted ride id must equal the proposal id shown before confirming.
        assertEquals(String.valueOf(next), map.getAcceptedProposalController().getRideId());
    }

    @Test
    public void shownProposalIsCancelledOnTheWayOut() throws Exception {
        MapActivity map = openMap();
        RideRequestTest.pickup(map);
        RideRequestTest.dropoff(map, 51.5055, -0.0754, "Tower Bridge");
        // offered is how many proposals the list showed for the first request.
        long shownId = map.proposalId, offered = ((RecyclerView) map.findViewById(R.id.rvNewProposals)).getAdapter().getItemCount();
        assertTrue(backend.isOffered("ada@example.com", shownId));
        // Back while a proposal is shown asks to cancel it. Confirming must withdraw the offer on
        // the backend and hide the proposal panel.
        map.onBackPressed();
        ScreenWait.await(() -> shown(android.R.id.message) != null);
        assertEquals("Cancel this ride proposal?", shown(android.R.id.message));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScreenWait.await(() -> !backend.isOffered("ada@example.com", shownId));
        assertFalse(backend.isOffered("ada@example.com", shownId));
        assertFalse(map.findViewById(R.id.describe_proposal_layout).isShown());
        map.onBackPressed(); // back to the pickup, which the rider sets again at the pin
        // Tapping pick_up_button sets the pickup again; the dropoff button showing means the
        // screen is ready for a dropoff.
        map.findViewById(R.id.pick_up_button).performClick();
        ScreenWait.await(() -> map.findViewById(R.id.drop_off_button).isShown());
        RideRequestTest.dropoff(map, 51.5055, -0.0754, "Tower Bridge");
        // For example, shownId 10 with 3 offered means the first new proposal must be 13.
        assertEquals(shownId + offered, (long) map.proposalId); // the first proposals asked since the cancel (ids count up)
        assertEquals(new LatLng(51.5055, -0.0754), map.dropoffLatLng);
    }

    private MapActivity openMap() throws Exception {
        // The Google API URL is committed before MapStart.open builds the screen.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_GOOGLE_API_URL, google.start(0)).commit();
        screen = MapStart.open(backend);
        return screen.get();
    }

    /** Ada, with a card, books a shared ride from Trafalgar Square to Tower Bridge on the map; the city's pricing popup is closed. */
    private MapActivity book() throws Exception {
        MapActivity map = openMap();
        RideRequestTest.addCard(map, provider);
        RideRequestTest.pickup(map);
        RideRequestTest.dropoff(map, 51.5055, -0.0754, "Tower Bridge");
        map.findViewById(R.id.confirm_proposal_button).performClick();
        // Both must hold: the ETA message shows the booking was accepted, and the showing dialog
        // is dismissed before the map is returned.
        ScreenWait.await(() -> map.getAcceptedProposalController().getPickupEtaMessage() != null && shown(android.R.id.message) != null);
        ShadowDialog.getLatestDialog().dismiss();
        return map;
    }

    private static double distance(LatLng a, LatLng b) {
        // Plain distance in degrees, used only in a ratio, so its units cancel out.
        return Math.hypot(a.latitude - b.latitude, a.longitude - b.longitude);
    }

    /** The text of a view of the dialog shown last; null without one. */
    private static String shown(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so waits on shown() end only while a dialog is
        // actually up.
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(viewId);
        return view == null ? null : view.getText().toString();
    }

    /** Runs the screen's clock on (heartbeats every 10 s) until the condition holds, 60 s at most. */
    private static void heartbeatsUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            // Each round advances the looper clock 500 ms and sleeps 50 ms of real time for
            // replies from other threads. A timeout returns silently, so the callers' assertions
            // report it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }
}
