/*
 * Helpers that create the shared test rider account and add a card to it through the backend API,
 * each returning what later calls need: the new account's credentials or the new card's id.
 * addCard needs the credentials that createAda returns.
 */
package via.rider;

import com.adyen.checkout.cse.Card;
import com.adyen.checkout.cse.internal.CardEncryptorImpl;

import java.io.IOException;

import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.entity.payment.PaymentProviderEnum;
import via.rider.frontend.request.body.AddCreditCardRequestBody;
import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.account.AccountCreationRequest;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.signup.AddressInfo;
import via.rider.frontend.entity.signup.SignupRequest;
import via.rider.frontend.request2.CreateAccountRequest;

/** The rider most tests sign up in the backend stand-in: Ada, ada@example.com, password "pw", city 2. */
public final class TestRiders {

    /**
     * Holds only static helpers, so the constructor is private.
     */
    private TestRiders() {
    }

    /** Adds a card, encrypted as the card form does, through the payment provider stand-in's key; returns its id. */
    public static long addCard(ViaApi api, Credentials who, String number) throws IOException {
        // The card number is encrypted with a fixed key, and only the encrypted number is sent, as
        // the nonce inside the payment method.
        String nonce = new CardEncryptorImpl().encryptFields(new Card.Builder().setNumber(number).setExpiryDate(12, 2030)
                .setSecurityCode("123").build(), "key").getEncryptedNumber();
        // 2L is the city id used throughout these tests, the same one the account below is created
        // in.
        return api.addCreditCard(new AddCreditCardRequestBody(who, 2L, null, new PaymentNonce(PaymentMethodType.CREDIT_CARD,
                PaymentProviderEnum.BRAINTREE, null, null, null, nonce, null, null, true), null)).execute().body().getPaymentMethodDetails().getId();
    }

    public static Credentials createAda(ViaApi api, String phone) throws IOException {
        // Signs up with a fixed name, email and password, only the phone varying by caller; the
        // who-am-I part of the reply supplies the id and auth token that later requests use.
        return api.createAccount(new CreateAccountRequest(null, 2L, null, new AccountCreationRequest(new AddressInfo("Ada", "L", null),
                new SignupRequest("ada@example.com", phone, null, null, false), "pw", null, null, null, null, null), null))
                .execute().body().getWhoAmI();
    }
}
