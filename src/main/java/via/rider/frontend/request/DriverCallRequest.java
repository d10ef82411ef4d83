/*
 * Asks for a driver call in the rider's city: the body holds only credentials and city, and
 * getCall sends it to the driverCall endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.frontend.response.DriverCallResponse;

/** Asks the driver of the rider's current ride to call the rider; the answer says what happens next. */
public class DriverCallRequest extends BaseNetworkRequest<DriverCallResponse, CityScopedRequest> {

    /**
     * No ride id is taken; the body carries nothing beyond credentials, cityId and addressLookup.
     */
    public DriverCallRequest(Credentials credentials, Long cityId, AddressLookup addressLookup,
                             ResponseListener<DriverCallResponse> responseListener, ErrorListener errorListener) {
        super(new CityScopedRequest(credentials, cityId, addressLookup), responseListener, errorListener);
    }

    @Override
    protected @NonNull Call<DriverCallResponse> getCall() {
        // The pricing, in-ride texts and email-resend requests build the same CityScopedRequest
        // body, so only this endpoint tells them apart.
        return ApiProvider.getInstance().getViaAPI().driverCall(getRequestBody());
    }
}
