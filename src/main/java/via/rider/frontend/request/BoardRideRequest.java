/*
 * Asks the API to board a ride. Credentials, ride id, account id and address lookup go into a body
 * object that shares this class's simple name, so that name is written fully qualified, and
 * getCall sends the body through boardRide.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.BoardRideResponse;

public class BoardRideRequest extends BaseNetworkRequest<BoardRideResponse, via.rider.frontend.request.body.BoardRideRequest> {

    public BoardRideRequest(
        final Credentials credentials,
        final Long rideId,
        final Long accountId,
        final AddressLookup addressLookup,
        final ResponseListener<BoardRideResponse> responseListener,
        final ErrorListener errorListener) {
        super(new via.rider.frontend.request.body.BoardRideRequest(credentials, rideId, accountId, addressLookup),
            responseListener,
            errorListener);
    }

    @NonNull
    @Override
    protected Call<BoardRideResponse> getCall() {
        // Builds a new Call each time, which lets the base class's retry resend the same body.
        return ApiProvider.getInstance().getViaAPI().boardRide(getRequestBody());
    }
}
