/*
 * Sends the rider's chosen feedback option: the constructor builds a body from credentials, city,
 * the ride id and the option string, and getCall sends it to getRideFeedbackDetails.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.response.RideFeedbackDetailsResponse;

/** Sends the option the rider picked for a rated ride; the answer is the text to show. */
public class RideFeedbackDetailsRequest extends BaseNetworkRequest<RideFeedbackDetailsResponse, via.rider.frontend.request2.RideFeedbackDetailsRequest> {

    /**
     * Arguments go to the body in the same order; cityId and rideId are both Long, so swapping
     * them still compiles.
     */
    public RideFeedbackDetailsRequest(Credentials credentials, Long cityId, AddressLookup clientDetails, Long rideId, String selectedOption,
                                      ResponseListener<RideFeedbackDetailsResponse> responseListener, ErrorListener errorListener) {
        // selectedOption is passed as given; nothing here checks it against the options the
        // feedback screen offered.
        super(new via.rider.frontend.request2.RideFeedbackDetailsRequest(credentials, cityId, clientDetails, rideId, selectedOption),
                responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<RideFeedbackDetailsResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getRideFeedbackDetails(getRequestBody());
    }
}
