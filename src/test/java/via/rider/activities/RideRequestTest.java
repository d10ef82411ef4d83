package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.adyen.checkout.cse.Card;
import com.adyen.checkout.cse.internal.CardEncryptorImpl;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

import standin.BackendStandIn;
import standin.GoogleStandIn;
import standin.PaymentProviderStandIn;
import via.rider.TestRiders;
import via.rider.adapters.ProposalsAdapter;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.entity.payment.PaymentProviderEnum;
import via.rider.frontend.entity.proposal.Proposal;
import via.rider.frontend.request.body.AddCreditCardRequestBody;
import via.rider.model.SuggestionItem;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/**
 * Job 20 on the map screen, from the logged-in start: the rider sets the pickup and a dropoff
 * through the address search and the bottom buttons, gets the proposals the stand-in prices
 * (longer trip: dearer and later; private ride: twice the shared price), is refused a dropoff
 * outside the service area, and a confirmed proposal becomes the booked ride.
 */
@RunWith(RobolectricTestRunner.class)
public class RideRequestTest {
    private final BackendStandIn backend = new BackendStandIn();
    private final GoogleStandIn google = new GoogleStandIn();
    private final PaymentProviderStandIn provider = new PaymentProviderStandIn();

    @After
    public void tearDown() {
        backend.stop();
        google.stop();
        provider.stop();
        System.clearProperty("standin.location");
    }

    private MapActivity openMap() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0))
                .putString(AppSettings.KEY_GOOGLE_API_URL, google.start(0)).commit();
        provider.start(0);
        System.setProperty("standin.location", "51.5074,-0.1278");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ViaApi api = ApiProvider.getInstance().getViaAPI();
        Credentials who = TestRiders.createAda(api, "+442071234567");
        String nonce = new CardEncryptorImpl().encryptFields(new Card.Builder().setNumber("4111111111111111").setExpiryDate(12, 2030)
                .setSecurityCode("123").build(), "key").getEncryptedNumber();
        api.addCreditCard(new AddCreditCardRequestBody(who, 2L, null, new PaymentNonce(PaymentMethodType.CREDIT_CARD,
                PaymentProviderEnum.BRAINTREE, null, null, null, nonce, null, null, true), null)).execute();
        new CredentialsRepository(app).saveCredentials(who.getId(), who.getAuthToken());
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(MapActivity.class.getName(), next.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return map;
    }

    /** The rider picks a found address in the search, then sets it with the bottom button. */
    private static void choose(MapActivity map, double lat, double lng, String name, int button) throws Exception {
        Address a = new Address(Locale.UK);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setAddressLine(0, name + ", London");
        a.setFeatureName(name);
        map.onAddressSelected(new SuggestionItem(a, null));
        ScreenWait.await(() -> false);
        map.findViewById(button).performClick();
        ScreenWait.await(() -> false);
    }

    private static Proposal shown(MapActivity map, int position) {
        return ((ProposalsAdapter) ((RecyclerView) map.findViewById(R.id.rvNewProposals)).getAdapter()).getItem(position).getProposal();
    }

    @Test
    public void proposalsFollowTheTripAndAFarDropoffIsRefused() throws Exception {
        MapActivity map = openMap();
        choose(map, 51.5074, -0.1278, "Trafalgar Square", R.id.pick_up_button);

        choose(map, 51.4839, -0.6044, "Windsor Castle", R.id.drop_off_button);
        TextView refusal = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("This trip is outside the service area.", refusal.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        choose(map, 51.5055, -0.0754, "Tower Bridge", R.id.drop_off_button);
        Proposal far = shown(map, 0);
        LatLng farDropoff = map.dropoffLatLng;
        choose(map, 51.5194, -0.1270, "British Museum", R.id.drop_off_button);
        Proposal near = shown(map, 0);

        assertNotEquals(farDropoff, map.dropoffLatLng);
        assertTrue(far.getRideInfo().getRideCost() > near.getRideInfo().getRideCost());
        assertTrue(far.getRideInfo().getDropoff().getEtaTime() > near.getRideInfo().getDropoff().getEtaTime());
        assertEquals(2 * near.getRideInfo().getRideCost(), (int) shown(map, 1).getRideInfo().getRideCost());
    }

    @Test
    public void confirmedProposalBecomesTheBookedRide() throws Exception {
        MapActivity map = openMap();
        choose(map, 51.5074, -0.1278, "Trafalgar Square", R.id.pick_up_button);
        choose(map, 51.5055, -0.0754, "Tower Bridge", R.id.drop_off_button);
        Proposal chosen = shown(map, 0);
        View confirm = map.findViewById(R.id.confirm_proposal_button);
        assertTrue(confirm.isShown());

        confirm.performClick();
        View booked = map.findViewById(R.id.accepted_proposal_layout);
        ScreenWait.await(booked::isShown);

        assertTrue(booked.isShown());
        assertEquals(String.valueOf(chosen.getProposalId()), map.getAcceptedProposalController().getRideId());
    }
}
