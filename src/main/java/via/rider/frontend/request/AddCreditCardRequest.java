/*
 * Registers a credit card with the Via API. The constructor wraps credentials, city scope, a
 * payment nonce and a payment source id into an AddCreditCardRequestBody. getCall sends that body
 * to addCreditCard, with the result typed as CreditCardResponse.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.request.body.AddCreditCardRequestBody;
import via.rider.frontend.response.CreditCardResponse;

public class AddCreditCardRequest extends BaseNetworkRequest<CreditCardResponse, AddCreditCardRequestBody> {

    /**
     * cityId and paymentSourceId are both Long and sit in different positions, so callers passing
     * them positionally must keep that order, since a swap compiles.
     */
    public AddCreditCardRequest(Credentials credentials,
                                Long cityId,
                                AddressLookup cityAddressLookup,
                                PaymentNonce paymentNonce,
                                Long paymentSourceId,
                                ResponseListener<CreditCardResponse> responseListener,
                                ErrorListener errorListener) {

        super(new AddCreditCardRequestBody(credentials,
                        cityId,
                        cityAddressLookup,
                        paymentNonce,
                        paymentSourceId),
                responseListener,
                errorListener);
    }

    /**
     * Builds a new Retrofit Call from the stored body each time it is invoked.
     */
    @Override
    @NonNull
    protected Call<CreditCardResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().addCreditCard(getRequestBody());
    }
}
