/*
 * Lists the support actions for a trip: the constructor builds a TripActionsRequest from
 * credentials, city, client version, rider id and ride status, and getCall sends it to
 * getTripSupportActions.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request.support.TripActionsRequest;
import via.rider.frontend.response.ActionsList;

/** The support actions for the rider's ride, by the ride's status (its ordinal, -1 when not known). */
public class GetTripSupportActionsRequest extends BaseNetworkRequest<ActionsList, TripActionsRequest> {

    /**
     * Parameter order differs from the body: clientDetails moves ahead of cityId, and the rest
     * stay in place.
     */
    public GetTripSupportActionsRequest(Credentials credentials, Long cityId, AddressLookup clientDetails, String version,
                                        Long riderId, int rideStatus,
                                        ResponseListener<ActionsList> responseListener, ErrorListener errorListener) {
        // rideStatus is passed as the plain int the caller gives; no range check is made here.
        super(new TripActionsRequest(credentials, clientDetails, cityId, version, riderId, rideStatus), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<ActionsList> getCall() {
        return ApiProvider.getInstance().getViaAPI().getTripSupportActions(getRequestBody());
    }
}
