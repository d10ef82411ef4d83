/*
 * Fetches commuter benefits for a city, typed as CardBinsResponse. It uses the generic
 * CityScopedRequest body, which carries only credentials, city id and address lookup.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.frontend.response.CardBinsResponse;

public class CommuterBenefitsRequest extends BaseNetworkRequest<CardBinsResponse, CityScopedRequest> {

    /**
     * Takes no request-specific data; everything beyond the listeners goes straight into the
     * CityScopedRequest.
     */
    public CommuterBenefitsRequest(Credentials credentials,
                                   Long cityId,
                                   AddressLookup cityAddressLookup,
                                   ResponseListener<CardBinsResponse> responseListener,
                                   ErrorListener errorListener) {

        super(new CityScopedRequest(credentials, cityId, cityAddressLookup), responseListener, errorListener);
    }

    /**
     * Sends the stored CityScopedRequest to getCommuterBenefits in a new Call each time.
     */
    @Override
    @NonNull
    protected Call<CardBinsResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getCommuterBenefits(getRequestBody());
    }
}
