/*
 * Sends the ride id and its RideSupplier to cancelRide; the request2 body shares this class's
 * simple name, so it is fully qualified here.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.response.CancelRideResponse;

/**
 * Cancels the rider's ride of the given service type.
 */
public class CancelRideRequest extends BaseNetworkRequest<CancelRideResponse, via.rider.frontend.request2.CancelRideRequest> {

    /**
     * The parameters are lookup, rideId, cityId, while the body wants cityId, lookup, rideId. Both
     * ids are Long, so swapping them at a call site still compiles.
     */
    public CancelRideRequest(
            Credentials credentials,
            AddressLookup cityAddressLookup,
            Long rideId,
            Long cityId,
            RideSupplier serviceType,
            ResponseListener<CancelRideResponse> responseListener,
            ErrorListener errorListener) {
        super(new via.rider.frontend.request2.CancelRideRequest(credentials, cityId, cityAddressLookup, rideId, serviceType), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<CancelRideResponse> getCall() {
        // Builds a new Call from the shared ApiProvider on each invocation, sending the body
        // unchanged.
        return ApiProvider.getInstance().getViaAPI().cancelRide(getRequestBody());
    }
}
