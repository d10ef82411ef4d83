/*
 * Checks account availability, phone verification and account creation against a BackendStandIn
 * started before each test, with no rider created in advance. Every request goes out without
 * credentials, passing null where other tests pass a rider. The account and check helpers build
 * their bodies from the same fixed name, phone and password, so only the email and payment nonce
 * differ between calls.
 */
package via.rider.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Call;
import standin.BackendStandIn;
import via.rider.frontend.entity.account.AccountCreationRequest;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.entity.payment.PaymentProviderEnum;
import via.rider.frontend.entity.signup.AddressInfo;
import via.rider.frontend.entity.signup.SignupRequest;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.AccountExistsError;
import via.rider.frontend.error.ApiErrorParser;
import via.rider.frontend.error.PhoneVerificationUserError;
import via.rider.frontend.request2.CheckAvailabilityRequest;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.frontend.request2.CreateAccountRequest;
import via.rider.frontend.request2.StartVerificationRequest;
import via.rider.frontend.request2.VerificationCheckRequest;
import via.rider.frontend.response.AccountCheckResponse;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.WebViewResponse;
import via.rider.settings.AppSettings;

/** Sign-up's requests (jobs 6, 7, 8) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignUpApiTest {

    /**
     * One phone number is shared by every request here, and sentCode and isPhoneVerified look it
     * up by this number.
     */
    private static final String PHONE = "+442071234567";
    private final BackendStandIn backend = new BackendStandIn();
    private ViaApi api;

    @Before
    public void start() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(AppSettings.PREFS, Context.MODE_PRIVATE).edit()
                .putString(AppSettings.KEY_SERVER_URL, backend.start(0)).commit();
        api = ApiProvider.getInstance().getViaAPI();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * payment may be null; the availability test creates an account with no card this way.
     */
    private static AccountCreationRequest account(String email, PaymentNonce payment) {
        return new AccountCreationRequest(new AddressInfo("Ada", "L", null),
                new SignupRequest(email, PHONE, null, null, false), "pw", null, null, null, payment, null);
    }

    private Call<AccountCheckResponse> check(String email) {
        return api.checkNewAccountValid(new CheckAvailabilityRequest(null, 2L, null,
                new SignupRequest(email, PHONE, null, null, false), "pw", new AddressInfo("Ada", "L", ""), null, false));
    }

    @Test
    public void availabilityCheckAsksForPhoneAndCardButRefusesTakenEmail() throws Exception {
        // For a free email the backend must ask for phone verification and report billing as
        // required.
        AccountCheckResponse free = check("ada@example.com").execute().body();
        assertTrue(free.isShouldVerifyPhone());
        assertEquals(BillingType.REQUIRED, free.getBillingType());

        // The account is created with the lower-case email and the check uses upper case, so
        // AccountExistsError shows the comparison ignores case.
        api.createAccount(new CreateAccountRequest(null, 2L, null, account("ada@example.com", null), null)).execute();
        Call<AccountCheckResponse> taken = check("ADA@example.com");
        assertTrue(ApiErrorParser.parseNetworkError(taken, taken.execute()) instanceof AccountExistsError);
    }

    @Test
    public void onlyTheSentCodeVerifiesThePhone() throws Exception {
        assertTrue(api.startVerification(new StartVerificationRequest(null, 2L, null, PHONE, "44", VerificationType.SMS))
                .execute().body().isSuccess());
        // sentCode reads back the code the backend sent to this phone.
        String code = backend.sentCode(PHONE);
        // The wrong code always differs from the sent one: it is 0000, or 1111 when the sent code
        // is 0000 itself.
        String wrong = code.equals("0000") ? "1111" : "0000";

        // A wrong code must fail with PhoneVerificationUserError, and the correct code must still
        // work on the next call.
        Call<WebViewResponse> refused = api.checkVerification(new VerificationCheckRequest(null, 2L, null, PHONE, "44", wrong));
        assertTrue(ApiErrorParser.parseNetworkError(refused, refused.execute()) instanceof PhoneVerificationUserError);
        assertTrue(api.checkVerification(new VerificationCheckRequest(null, 2L, null, PHONE, "44", code))
                .execute().body().isSuccess());
        // After success the phone is marked verified and sentCode returns null, so the code cannot
        // be used twice.
        assertTrue(backend.isPhoneVerified(PHONE));
        assertNull(backend.sentCode(PHONE));
    }

    @Test
    public void accountIsCreatedWithTheOfferedCard() throws Exception {
        // The card type is taken from the first method the backend offers rather than fixed in the
        // test, and it must be CREDIT_CARD.
        PaymentMethodType offered = api.getAvailablePaymentMethods(new CityScopedRequest(null, 2L, null)).execute().body()
                .getAvailablePaymentMethodsDetails().get(0).getPaymentMethodType();
        assertEquals(PaymentMethodType.CREDIT_CARD, offered);

        // The backend must store the nonce "nonce-1" unchanged with the new account's payment
        // method.
        PaymentNonce card = new PaymentNonce(offered, PaymentProviderEnum.BRAINTREE, null, true, null, "nonce-1", null, null, true);
        CreateAccountResponse created = api.createAccount(new CreateAccountRequest(null, 2L, null, account("bo@example.com", card), null))
                .execute().body();

        assertEquals("bo@example.com", created.getRiderAccount().getRiderProfile().getContact().getEmail());
        // The welcome message must contain the first name given in AddressInfo.
        assertEquals("Welcome, Ada!", created.getMessage());

        // paymentMethodOf returns the stored payment method as JSON, looked up by email. Its
        // payment_nonce field must match the nonce that was sent.
        assertEquals("nonce-1", backend.paymentMethodOf("bo@example.com").get("payment_nonce").asText());
    }
}
