/*
 * Loads the feedback questions for one ride: the constructor wraps credentials, ride id and city
 * in a RideRequest body, and getCall sends it to getFeedbackParams.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.RideRequest;
import via.rider.frontend.response.FeedbackParamsResponse;

/**
 * Fetches what the feedback screen of a ride asks.
 */
public class GetFeedbackParamsRequest extends BaseNetworkRequest<FeedbackParamsResponse, RideRequest> {

    /**
     * rideId is a primitive long, so unlike cityId it cannot be null; the constructor takes
     * cityAddressLookup before cityId, while RideRequest takes rideId, cityId, then the lookup.
     */
    public GetFeedbackParamsRequest(
            Credentials credentials,
            AddressLookup cityAddressLookup,
            Long cityId,
            long rideId,
            ResponseListener<FeedbackParamsResponse> responseListener,
            ErrorListener errorListener) {
        super(new RideRequest(credentials, rideId, cityId, cityAddressLookup), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<FeedbackParamsResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getFeedbackParams(getRequestBody());
    }
}
