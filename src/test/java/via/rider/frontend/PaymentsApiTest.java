/*
 * Exercises card, promo code, credit purchase and pass calls. Two servers are started before each
 * test: a BackendStandIn, whose URL is committed as the server URL, and a PaymentProviderStandIn
 * alongside it. Each test gets a new rider from TestRiders.createAda. Results are read back
 * through account(), which sends a new getAccount request on every call. Both servers are stopped
 * in @After.
 */
package via.rider.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.adyen.checkout.core.exception.CheckoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Call;
import standin.BackendStandIn;
import standin.PaymentProviderStandIn;
import via.rider.TestRiders;
import via.rider.frontend.entity.account.RiderAccount;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.entity.persona.PersonaType;
import via.rider.frontend.error.ApiErrorParser;
import via.rider.frontend.error.InvalidPromoCode;
import via.rider.frontend.error.SubscriptionRequiredError;
import via.rider.frontend.request2.AutoRefillRequest;
import via.rider.frontend.request2.AutoRenewRequest;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.frontend.request2.PromoCodeRequest;
import via.rider.frontend.request2.PurchaseRequest;
import via.rider.frontend.request2.RemoveCreditCardRequest;
import via.rider.frontend.request2.UpdatePersonaRequest;
import via.rider.frontend.response.RiderAccountUpdateResponse;
import via.rider.frontend.response.UsePromoCodeResponse;
import via.rider.settings.AppSettings;

/** Payments (jobs 9-12) through the app's API calls against the backend and card provider stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentsApiTest {

    private final BackendStandIn backend = new BackendStandIn();
    private final PaymentProviderStandIn provider = new PaymentProviderStandIn();
    private ViaApi api;
    private Credentials me;

    @Before
    public void start() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        provider.start(0);
        api = ApiProvider.getInstance().getViaAPI();
        me = TestRiders.createAda(api, "+442071234567");
    }

    @After
    public void stop() {
        backend.stop();
        provider.stop();
    }

    /**
     * Returns the id that TestRiders.addCard gives for the new card. The persona update and card
     * removal below take this id.
     */
    private long addCard(String number) throws Exception {
        return TestRiders.addCard(api, me, number);
    }

    private RiderAccount account() throws Exception {
        // Nothing is cached: each call is a new request, so values read after an update show the
        // backend's state at that moment.
        return api.getAccount(new CityScopedRequest(me, 2L, null)).execute().body().getRiderAccount();
    }

    @Test
    public void twoCardsDefaultMovedOtherRemovedAndBadCheckDigitRefused() throws Exception {
        // The first number is given with spaces and the second without, so both formats must be
        // accepted.
        long first = addCard("4111 1111 1111 1111"), second = addCard("5555555555554444");
        // Setting the second card as the persona's payment method makes it the default before the
        // first card is removed.
        api.updatePersonaRequest(new UpdatePersonaRequest(me, 2L, null,
                new PersonaInfo(1L, "ada@example.com", second, PersonaType.PERSONAL, false, false), null)).execute();
        api.removeCreditCard(new RemoveCreditCardRequest(me, 2L, null, first)).execute();

        // Only one card remains, so index 0 must be the second card, marked default and ending in
        // 4444.
        PaymentMethodDetails left = account().getPaymentMethodDetails().get(0);
        assertEquals(1, account().getPaymentMethodDetails().size());
        assertTrue(left.isDefault());
        assertEquals("4444", left.getViewableCardDetails().getLastFourDigits());
        // A number whose last digit breaks the check digit must make addCard throw
        // CheckoutException. The AssertionError is not a CheckoutException, so the catch below
        // does not swallow it, and it fails the test if the card is tokenised.
        try {
            addCard("4111111111111112");
            throw new AssertionError("a wrong check digit was tokenised");
        } catch (CheckoutException refused) {
            // A refused card must not be stored, so the account still lists exactly one card.
            assertEquals(1, account().getPaymentMethodDetails().size());
        }
    }

    @Test
    public void promoCodeRaisesBalanceAndUnknownCodeIsRefused() throws Exception {
        // The code is sent in lower case. The balance is compared as a formatted string, including
        // the currency sign and two decimals.
        UsePromoCodeResponse applied = api.usePromoCode(new PromoCodeRequest(me, 2L, null, "welcome10")).execute().body();
        assertEquals("£10.00", applied.getRiderAccount().getAccountBalance().getBalanceAsString());

        // An unknown code must produce InvalidPromoCode rather than a success with no change to
        // the balance.
        Call<UsePromoCodeResponse> unknown = api.usePromoCode(new PromoCodeRequest(me, 2L, null, "NOSUCHCODE"));
        assertTrue(ApiErrorParser.parseNetworkError(unknown, unknown.execute()) instanceof InvalidPromoCode);
    }

    @Test
    public void creditPurchaseRaisesBalanceAndAutoRefillTurnsOn() throws Exception {
        addCard("4111111111111111");
        // Buys product 1. PaymentInfo names only the method type, with no card id.
        api.makePurchase(new PurchaseRequest(me, 2L, 1, null, null, new PaymentInfo(null, PaymentMethodType.CREDIT_CARD))).execute();
        // The ride credit is compared as a Long, so the getter returns a boxed value. 2200 is the
        // credit expected after the purchase.
        assertEquals(Long.valueOf(2200), account().getAccountBalance().getBalanceRideCredit());

        // Auto-refill is switched on, then read back from a new account request.
        api.setAutoRefill(new AutoRefillRequest(me, 2L, null, true, null)).execute();
        assertTrue(account().getAccountBalance().getDoAutoRefill());
    }

    @Test
    public void passIsBoughtThenActiveWithAutoRenew() throws Exception {
        // Order matters here: auto-renew is requested before any pass is owned and must fail with
        // SubscriptionRequiredError.
        Call<RiderAccountUpdateResponse> noPass = api.setAutoRenewSubscription(new AutoRenewRequest(me, 2L, null, true));
        assertTrue(ApiErrorParser.parseNetworkError(noPass, noPass.execute()) instanceof SubscriptionRequiredError);

        addCard("5555555555554444");
        // Buying product 11 by card must leave an active subscription titled Weekly pass. After
        // that, the same auto-renew request must succeed.
        api.makePurchase(new PurchaseRequest(me, 2L, 11, null, null, new PaymentInfo(null, PaymentMethodType.CREDIT_CARD))).execute();
        assertEquals("Weekly pass", account().getActiveSubscription().getTitle());
        assertTrue(api.setAutoRenewSubscription(new AutoRenewRequest(me, 2L, null, true)).execute().isSuccessful());
    }
}
