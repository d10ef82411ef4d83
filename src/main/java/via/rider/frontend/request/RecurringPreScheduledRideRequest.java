/*
 * Loads the recurring prescheduled rides for a city, returned as PrescheduledRidesResponse. Only a
 * CityScopedRequest is sent, so no ride identifiers travel with the call.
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
import via.rider.frontend.response.PrescheduledRidesResponse;

public class RecurringPreScheduledRideRequest extends BaseNetworkRequest<PrescheduledRidesResponse, CityScopedRequest> {

    /**
     * Needs no ride-specific input; the listener receives the whole PrescheduledRidesResponse.
     */
    public RecurringPreScheduledRideRequest(Credentials credentials,
                                            Long cityId,
                                            AddressLookup cityAddressLookup,
                                            ResponseListener<PrescheduledRidesResponse> listener,
                                            ErrorListener errorListener) {

        super(new CityScopedRequest(credentials, cityId, cityAddressLookup), listener, errorListener);
    }

    /**
     * Builds a new getRecurringPreScheduledRide Call from the stored body.
     */
    @Override
    @NonNull
    protected Call<PrescheduledRidesResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getRecurringPreScheduledRide(getRequestBody());
    }
}
