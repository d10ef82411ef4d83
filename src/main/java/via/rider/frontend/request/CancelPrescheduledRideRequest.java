/*
 * Sends rideId and the cancelSeries flag inside a CancelRecurringRequest to
 * cancelRecurringPreScheduledRide; true asks for the whole series, and false asks for the single
 * ride.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;
import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.CancelRecurringRequest;
import via.rider.frontend.response.CancelRecurringResponse;

/**
 * Cancels a prescheduled ride, or its whole recurring series.
 */
public class CancelPrescheduledRideRequest extends BaseNetworkRequest<CancelRecurringResponse, CancelRecurringRequest> {

    public CancelPrescheduledRideRequest(
            Credentials credentials,
            Long cityId,
            Long rideId,
            boolean cancelSeries,
            AddressLookup cityAddressLookup,
            ResponseListener<CancelRecurringResponse> responseListener,
            ErrorListener errorListener) {
        // The body orders things as cityId, lookup, rideId, flag. cityId and rideId are both Long,
        // so mixing them up at a call site still compiles.
        super(new CancelRecurringRequest(credentials, cityId, cityAddressLookup, rideId, cancelSeries), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<CancelRecurringResponse> getCall() {
        // Builds a new Call on each invocation, from the body held by the base request.
        return ApiProvider.getInstance().getViaAPI().cancelRecurringPreScheduledRide(getRequestBody());
    }
}
