/*
 * Runs the sign-up screens against a local backend and a local payment provider, building each
 * screen by hand from the intent the screen before it started, since Robolectric does not launch
 * them. start points the app at the backend, starts the provider and saves London as the current
 * city. stop shuts both servers after every test. One test goes from form to code to card to map;
 * the other reuses an existing email and expects the account-exists dialog with no next screen.
 */
package via.rider.activities;

import static via.rider.activities.ScreenWait.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendStandIn;
import standin.PaymentProviderStandIn;
import via.rider.TestRiders;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.phone.PhoneDetails;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** A new rider goes form, code, card to the map (job 8); a taken email gets the account-exists dialog. */
@RunWith(RobolectricTestRunner.class)
public class NewRiderSignUpTest {

    /**
     * A new instance per test gives each test its own backend and payment provider.
     */
    private final BackendStandIn backend = new BackendStandIn();
    private final PaymentProviderStandIn provider = new PaymentProviderStandIn();

    @Before
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        provider.start(0);
        // London is saved as the current city, with id 2, before any screen opens.
        new CityRepository(app).saveCity(new CityInfo(2L, "London", new CoordinatePair(51.5, -0.12)));
    }

    @After
    public void stop() {
        backend.stop();
        provider.stop();
    }

    private static Intent next(Activity screen) throws InterruptedException {
        // peek waits without taking the intent; get then takes it, so a later call on the same
        // screen sees the following start.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static SignUpActivity fillForm(String email) {
        SignUpActivity form = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.first_name)).setText("Bo");
        ((EditText) form.findViewById(R.id.last_name)).setText("Lee");
        ((EditText) form.findViewById(R.id.etEmail)).setText(email);
        ((EditText) form.findViewById(R.id.cell_phone)).setText("2071234567");
        ((EditText) form.findViewById(R.id.etPassword)).setText("Secret123");
        // Next submits the form; the code screen is started only after the backend replies, which
        // is why callers wait in next.
        form.findViewById(R.id.tvNext).performClick();
        return form;
    }

    @Test
    public void newRiderEntersCodeAndCardAndLandsOnMap() throws Exception {
        Intent code = next(fillForm("bo@example.com"));
        // The code screen's intent carries the phone details; their E.164 form is what the
        // backend's sentCode is asked with.
        String phone = ((PhoneDetails) code.getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO")).getE164Format();
        EnterVerificationCodeActivity verify = Robolectric.buildActivity(EnterVerificationCodeActivity.class, code).setup().get();
        ((EditText) verify.findViewById(R.id.inputCodeView)).setText(backend.sentCode(phone));
        // Entering the code finishes verification and starts the card screen.
        AddPaymentMethodActivity card = Robolectric.buildActivity(AddPaymentMethodActivity.class, next(verify)).setup().get();
        AvailablePaymentMethodsView methods = card.findViewById(R.id.llPaymentMethods);
        // The card form shows only once the payment methods have loaded.
        await(() -> methods.getCreditCardView() != null);
        ((EditText) card.findViewById(R.id.etCardNumber)).setText("4111111111111111");
        ((EditText) card.findViewById(R.id.etCardExpiry)).setText("12/30");
        ((EditText) card.findViewById(R.id.etCardCvv)).setText("123");
        card.findViewById(R.id.btnSavePaymentMethod).performClick();

        Intent map = next(card);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        MapStart.end(Robolectric.buildActivity(MapActivity.class, map).setup()); // the map opens before any heartbeat
        // Signing up leaves the rider's credentials saved on the device.
        assertTrue(new CredentialsRepository(card).getCredentials().isPresent());
        // The backend holds the provider's token for the card, not the number itself, checked here
        // by its tok_1111_ prefix.
        assertTrue(backend.paymentMethodOf("bo@example.com").path("credit_card_details").path("encrypted_card_details")
                .path("encrypted_number").asText().startsWith("tok_1111_"));
    }

    @Test
    public void takenEmailShowsAccountExistsDialog() throws Exception {
        // The account is created first; the form then uses the same email in capitals, so the
        // clash is found regardless of case.
        TestRiders.createAda(ApiProvider.getInstance().getViaAPI(), "+442070000001");
        SignUpActivity form = fillForm("ADA@example.com");
        // The refusal arrives after the backend replies, so the dialog is polled for.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("An account with this email already exists.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A taken email must leave the rider on the form with no next screen started.
        assertEquals(null, shadowOf(form).peekNextStartedActivity());
    }
}
