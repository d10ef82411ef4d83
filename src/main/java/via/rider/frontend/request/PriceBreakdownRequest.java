/*
 * Retrieves the price breakdown of one ride, identified by rideId, within a city context. The body
 * is a PriceBreakdownRequestBody and the endpoint is getPriceBreakdown.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.body.PriceBreakdownRequestBody;
import via.rider.frontend.response.PriceBreakdownResponse;

public class PriceBreakdownRequest extends BaseNetworkRequest<PriceBreakdownResponse, PriceBreakdownRequestBody> {

    /**
     * cityId and rideId are both Long. The body receives cityId second and rideId last, matching
     * this constructor's order, and a swap would compile.
     */
    public PriceBreakdownRequest(Credentials credentials,
                         Long cityId,
                         AddressLookup cityAddressLookup,
                         Long rideId,
                         ResponseListener<PriceBreakdownResponse> responseListener,
                         ErrorListener errorListener) {

        super(new PriceBreakdownRequestBody(credentials, cityId, cityAddressLookup, rideId), responseListener, errorListener);
    }

    /**
     * Returns a new Call built from the stored body.
     */
    @Override
    @NonNull
    protected Call<PriceBreakdownResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getPriceBreakdown(getRequestBody());
    }
}
