/*
 * Removes a stored card: the constructor builds a RemoveCreditCardRequest body from the
 * credentials, the city and the card id, and getCall hands it to the removeCreditCard endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.RemoveCreditCardRequest;
import via.rider.frontend.response.RemoveCreditCardResponse;

/**
 * Removes one of the rider's cards.
 */
public class DeleteCardRequest extends BaseNetworkRequest<RemoveCreditCardResponse, RemoveCreditCardRequest> {

    /**
     * cardId and cityId are both Long and sit side by side, so swapping them at a call site still
     * compiles; the body takes them in the opposite order, cityId first and cardId last.
     */
    public DeleteCardRequest(
            Credentials credentials,
            Long cardId,
            Long cityId,
            AddressLookup cityAddressLookup,
            ResponseListener<RemoveCreditCardResponse> responseListener,
            ErrorListener errorListener) {
        super(new RemoveCreditCardRequest(credentials, cityId, cityAddressLookup, cardId), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<RemoveCreditCardResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().removeCreditCard(getRequestBody());
    }
}
