package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.function.BooleanSupplier;

import via.rider.TestRiders;
import standin.BackendStandIn;
import standin.GoogleStandIn;
import standin.PaymentProviderStandIn;
import via.rider.adapters.ProposalsAdapter;
import via.rider.dialog.EmailVerificationDialog;
import via.rider.dialog.SubscriptionRequiredDialog;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.proposal.Proposal;
import via.rider.model.MarkerType;
import via.rider.model.SuggestionItem;
import via.rider.settings.AppSettings;
import via.rider.util.AccountUtils;
import viavan.rider.R;

/**
 * Job 20 on the map screen, from the logged-in start: the rider sets the pickup and a dropoff
 * through the address search and the bottom buttons, gets the proposals the stand-in prices
 * (longer trip: dearer and later; private ride: twice the shared price), is refused a dropoff
 * outside the service area (then searches another dropoff), sees each proposal as a card (supplier, pickup ETA, price in its
 * currency), adds a passenger (dearer proposals) and a confirmed proposal becomes the booked ride for two, followed by the
 * city's pricing popup; a ride request refused for an unverified email or a missing pass shows its announcement, whose
 * buttons resend the email or open the pass screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RideRequestTest {
    private final BackendStandIn backend = new BackendStandIn();
    private final GoogleStandIn google = new GoogleStandIn();
    private final PaymentProviderStandIn provider = new PaymentProviderStandIn();
    private ActivityController<MapActivity> screen;

    @After
    public void tearDown() {
        MapStart.end(screen); // a restarted map too hears nothing of the next test
        MapStart.close(backend);
        google.stop();
        provider.stop();
    }

    /** The logged-in start onto the map, with the Google stand-in answering the address look-ups. */
    private ActivityController<MapActivity> openMap() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_GOOGLE_API_URL, google.start(0)).commit();
        return screen = MapStart.open(backend);
    }

    /** Ada adds a card (as the payment screens do) and the map screen reloads her account. */
    static void addCard(MapActivity map, PaymentProviderStandIn provider) throws Exception {
        provider.start(0);
        TestRiders.addCard(ApiProvider.getInstance().getViaAPI(), MapStart.ada, "4111111111111111");
        map.loadProfilePaymentAccount();
        ScreenWait.await(() -> AccountUtils.getPaymentMethodsCount() > 0);
    }

    /** The rider picks a found address in the search, sets it with the bottom button and waits for the screen's answer. */
    private static void choose(MapActivity map, double lat, double lng, String name, int button, BooleanSupplier answered) throws Exception {
        Address a = new Address(Locale.UK);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setAddressLine(0, name);
        map.onAddressSelected(new SuggestionItem(a, null));
        ScreenWait.await(() -> name.equals(button == R.id.pick_up_button ? map.pickupAddress : map.destinationAddress) && map.findViewById(button).isShown()
                && new LatLng(lat, lng).equals(map.googleMap.getCameraPosition().target)); // the map is at the picked place
        assertTrue(map.findViewById(button).isShown());
        map.findViewById(button).performClick();
        ScreenWait.await(answered);
    }

    static void pickup(MapActivity map) throws Exception {
        choose(map, 51.5074, -0.1278, "Trafalgar Square", R.id.pick_up_button, () -> map.activeLocationType == MarkerType.DROPOFF);
    }

    /** Sets the dropoff and waits for new proposals. */
    static void dropoff(MapActivity map, double lat, double lng, String name) throws Exception {
        Long before = map.proposalId;
        choose(map, lat, lng, name, R.id.drop_off_button, () -> map.proposalId != null && !map.proposalId.equals(before));
    }

    /** The rider opens the dropoff search, picks the found place and sets it with the bottom button; waits for proposals. */
    private static void search(MapActivity map, String text, String title) throws Exception {
        View describe = map.findViewById(R.id.tvDescribeDropoff);
        assertTrue(describe.isShown());
        describe.performClick();
        TextView field = map.findViewById(R.id.etDropoffAddress);
        MapActivityTest.await(field::hasFocus);
        field.setText(text);
        RecyclerView found = map.findViewById(R.id.rvAddressSuggestions);
        MapActivityTest.await(() -> MapActivityTest.titles(found).contains(title));
        LatLng at = map.googleMap.getCameraPosition().target;
        found.findViewHolderForAdapterPosition(MapActivityTest.titles(found).indexOf(title)).itemView.performClick();
        MapActivityTest.await(() -> !at.equals(map.googleMap.getCameraPosition().target) && map.findViewById(R.id.drop_off_button).isEnabled());
        map.findViewById(R.id.drop_off_button).performClick();
        ScreenWait.await(() -> map.proposalId != null);
    }

    private static Proposal shown(MapActivity map, int position) {
        return ((ProposalsAdapter) ((RecyclerView) map.findViewById(R.id.rvNewProposals)).getAdapter()).getItem(position).getProposal();
    }

    /** The card the rider sees at the position: supplier, pickup ETA and price, after checking it is the shown proposal's. */
    private static String card(MapActivity map, int position) {
        View card = ((RecyclerView) map.findViewById(R.id.rvNewProposals)).getChildAt(position);
        assertTrue(card.isShown());
        String price = ((TextView) card.findViewById(R.id.tvProposalItemPrice)).getText().toString();
        assertEquals(String.format(Locale.US, "£%.2f", shown(map, position).getRideInfo().getRideCost() / 100.0), price);
        return ((TextView) card.findViewById(R.id.tvProposalItemTitle)).getText() + ", " + ((TextView) card.findViewById(R.id.tvProposalItemEta)).getText();
    }

    /** The rider's finger on the view's centre: the touch goes to whatever the screen shows on top there. */
    private static void tap(MapActivity map, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        map.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void proposalsFollowTheTripAndAFarDropoffIsRefused() throws Exception {
        ActivityController<MapActivity> start = openMap();
        MapActivity map = start.get();
        pickup(map);

        choose(map, 51.4839, -0.6044, "Windsor Castle", R.id.drop_off_button, () -> ShadowDialog.getLatestDialog() != null);
        TextView refusal = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("This trip is outside the service area.", refusal.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick(); // OK

        search(map, "tower", "Tower Bridge, Tower Bridge Rd, London SE1 2UP, UK"); // the rider searches another dropoff
        Proposal far = shown(map, 0);
        assertEquals(new LatLng(51.5055, -0.0754), map.dropoffLatLng);
        assertEquals("Via, Pickup in 4 min", card(map, 0));
        assertEquals("Via Private, Pickup in 6 min", card(map, 1));
        MapStart.end(start);
        screen = Robolectric.buildActivity(MapActivity.class, start.getIntent()).setup();
        map = screen.get();
        pickup(map);
        dropoff(map, 51.5194, -0.1270, "British Museum");
        Proposal near = shown(map, 0);

        assertEquals(new LatLng(51.5194, -0.1270), map.dropoffLatLng);
        assertEquals("Via, Pickup in 4 min", card(map, 0));
        assertTrue(far.getRideInfo().getRideCost() > near.getRideInfo().getRideCost());
        assertTrue(far.getRideInfo().getDropoff().getEtaTime() > near.getRideInfo().getDropoff().getEtaTime());
        assertEquals(2 * near.getRideInfo().getRideCost(), (int) shown(map, 1).getRideInfo().getRideCost());
    }

    @Test
    public void confirmedProposalBecomesTheBookedRide() throws Exception {
        MapActivity map = openMap().get();
        addCard(map, provider);
        pickup(map);
        dropoff(map, 51.5055, -0.0754, "Tower Bridge");
        int alone = shown(map, 0).getRideInfo().getRideCost();
        View more = map.findViewById(R.id.ivAddPassenger);
        assertTrue(more.isShown());
        Long before = map.proposalId;
        tap(map, more); // a second passenger: the proposals are asked again with two
        ScreenWait.await(() -> !before.equals(map.proposalId));
        Proposal chosen = shown(map, 0);
        assertEquals(alone * 1.5, chosen.getRideInfo().getRideCost(), 1);
        assertEquals("Via, Pickup in 4 min", card(map, 0));
        assertEquals("2 passengers", ((TextView) map.findViewById(R.id.tvPickupPassengersCount)).getText().toString());
        View confirm = map.findViewById(R.id.confirm_proposal_button);
        assertTrue(confirm.isShown());

        confirm.performClick();
        View booked = map.findViewById(R.id.accepted_proposal_layout);
        ScreenWait.await(booked::isShown);

        assertTrue(booked.isShown());
        assertEquals(String.valueOf(chosen.getProposalId()), map.getAcceptedProposalController().getRideId());
        assertEquals("ACCEPTED, 2 passengers", backend.rideState("ada@example.com"));
        assertEquals("2 passengers", ((TextView) map.findViewById(R.id.tvAcceptedPassengers)).getText().toString());
        ScreenWait.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(android.R.id.message) != null
                && "Each extra passenger adds to the base fare.".equals(((TextView) d.findViewById(android.R.id.message)).getText().toString()))); // the city's pricing popup
    }

    @Test
    public void refusedRideRequestsShowTheirAnnouncements() throws Exception {
        MapActivity map = openMap().get();
        pickup(map);
        backend.refuseNextBooking("ada@example.com", "EmailVerificationError", "Please verify your email to ride.");
        choose(map, 51.5055, -0.0754, "Tower Bridge", R.id.drop_off_button, () -> ShadowDialog.getLatestDialog() instanceof EmailVerificationDialog);
        TextView resend = ShadowDialog.getLatestDialog().findViewById(R.id.btnActionDialogNegative);
        assertEquals("Resend email", resend.getText().toString());
        resend.performClick();
        ScreenWait.await(() -> backend.verificationEmails("ada@example.com") == 1 && !map.findViewById(R.id.progress_layout_general).isShown());
        assertEquals(1, backend.verificationEmails("ada@example.com"));
        assertFalse(map.findViewById(R.id.progress_layout_general).isShown()); // the resend's progress ends

        backend.refuseNextBooking("ada@example.com", "SubscriptionRequiredError", "A ride pass is needed here.");
        choose(map, 51.5194, -0.1270, "British Museum", R.id.drop_off_button, () -> ShadowDialog.getLatestDialog() instanceof SubscriptionRequiredDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnActionDialogPositive).performClick(); // "Get a pass"
        Intent[] opened = new Intent[1];
        ScreenWait.await(() -> (opened[0] = shadowOf(map).getNextStartedActivity()) != null);
        assertEquals(ViaPassActivity.class.getName(), opened[0].getComponent().getClassName());
    }

    @Test
    public void passengerButtonsHideOnceThePickupIsConfirmed() throws Exception {
        MapActivity map = openMap().get();
        pickup(map);
        dropoff(map, 51.5055, -0.0754, "Tower Bridge");
        View more = map.findViewById(R.id.ivAddPassenger), fewer = map.findViewById(R.id.ivRemovePassenger);
        assertTrue(more.isShown());

        // the rider moves the map over the proposals; it stops inside the service area, which confirms the pickup
        map.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5100, -0.1000), 15));
        ScreenWait.await(() -> !more.isShown());
        assertTrue(map.findViewById(R.id.tvPickupPassengersCount).isShown()); // the count stays, without its buttons
        assertFalse(more.isShown());
        assertFalse(fewer.isShown());
    }
}
