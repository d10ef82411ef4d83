/*
 * Swaps a stored card for a new one: the constructor builds an EditCreditCardRequest from
 * credentials, city, the card id and the payment nonce, and getCall sends it to editCreditCard.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.EditCreditCardRequest;
import via.rider.frontend.response.CreditCardResponse;

/**
 * Replaces one of the rider's cards by the card of the nonce.
 */
public class ModifyPaymentCardRequest extends BaseNetworkRequest<CreditCardResponse, EditCreditCardRequest> {

    /**
     * Arguments reach the body in the same order; cityId and cardId are both Long, so swapping
     * them still compiles.
     */
    public ModifyPaymentCardRequest(
            Credentials credentials,
            Long cityId,
            AddressLookup cityAddressLookup,
            Long cardId,
            PaymentNonce paymentNonce,
            ResponseListener<CreditCardResponse> responseListener,
            ErrorListener errorListener) {
        // The nonce object goes into the body as given; nothing here reads or checks it.
        super(new EditCreditCardRequest(credentials, cityId, cityAddressLookup, cardId, paymentNonce), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<CreditCardResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().editCreditCard(getRequestBody());
    }
}
