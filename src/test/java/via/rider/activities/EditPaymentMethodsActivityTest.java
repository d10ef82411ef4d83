/*
 * Checks adding a card on EditPaymentMethodsActivity against BackendStandIn and
 * PaymentProviderStandIn. typeCard builds the screen, waits for its credit card view, fills in
 * number, expiry and CVV, and taps save. The card count is then read from the backend through
 * cards(). A valid number finishes the screen with RESULT_OK and one card on the account. A number
 * differing only in its last digit raises a dialog, and the count stays at one.
 */
package via.rider.activities;

import static via.rider.activities.ScreenWait.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import standin.BackendStandIn;
import standin.PaymentProviderStandIn;
import via.rider.TestRiders;
import via.rider.ViaRiderApplication;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.repository.CredentialsRepository;
import via.rider.settings.AppSettings;
import viavan.rider.R;

/** Job 9: a card typed on the add screen is added; one with a wrong check digit is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ViaRiderApplication.class)
public class EditPaymentMethodsActivityTest {

    private final BackendStandIn backend = new BackendStandIn();
    private final PaymentProviderStandIn provider = new PaymentProviderStandIn();
    /**
     * Set in the test once the backend is up; cards() uses both.
     */
    private ViaApi api;
    private Credentials me;

    @After
    public void stop() {
        backend.stop();
        provider.stop();
    }

    /**
     * Counts the rider's payment methods on the backend. It wraps any exception as AssertionError
     * so it can be called inside plain assertions and lambdas.
     */
    private int cards() {
        try {
            return api.getAccount(new CityScopedRequest(me, 2L, null)).execute().body().getRiderAccount().getPaymentMethodDetails().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each call builds a new screen, so the good and bad attempts do not share field state.
     */
    private EditPaymentMethodsActivity typeCard(String number) throws InterruptedException {
        EditPaymentMethodsActivity screen = Robolectric.buildActivity(EditPaymentMethodsActivity.class).setup().get();
        AvailablePaymentMethodsView methods = screen.findViewById(R.id.llPaymentMethods);
        // Waits until the available-methods view has created its credit card view before the
        // fields are filled.
        await(() -> methods.getCreditCardView() != null);
        ((EditText) screen.findViewById(R.id.etCardNumber)).setText(number);
        ((EditText) screen.findViewById(R.id.etCardExpiry)).setText("12/30");
        ((EditText) screen.findViewById(R.id.etCardCvv)).setText("123");
        screen.findViewById(R.id.btnSavePaymentMethod).performClick();
        return screen;
    }

    @Test
    public void cardAddedAndWrongCheckDigitRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        provider.start(0);
        api = ApiProvider.getInstance().getViaAPI();
        me = TestRiders.createAda(api, "+442071234567");
        new CredentialsRepository(app).saveCredentials(me.getId(), me.getAuthToken());

        // The Luhn sum of 4111111111111111 is 30: the eight odd-position ones give 8, the seven
        // doubled ones give 14, and the doubled leading 4 gives 8. Since 30 divides by 10, the
        // number is valid. Ending in 2 instead gives 31, which fails.
        EditPaymentMethodsActivity good = typeCard("4111111111111111");
        await(good::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(good).getResultCode());
        assertEquals(1, cards());

        EditPaymentMethodsActivity bad = typeCard("4111111111111112");
        // The refused card is shown in a dialog rather than by finishing the screen.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The count is still one, so the bad card never reached the account.
        assertEquals(1, cards());
    }
}
