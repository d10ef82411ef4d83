/*
 * Lists the support actions for one trip, identified by its ride token together with a timestamp
 * and a limit, returned as ActionsList.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request2.TripSupportRequest;
import via.rider.frontend.response.ActionsList;

public class TripSupportActionsListRequest extends BaseNetworkRequest<ActionsList, TripSupportRequest> {

    /**
     * timeStamp and limit are primitives, so unlike the Long cityId they cannot be null.
     * TripSupportRequest takes the lookup before cityId.
     */
    public TripSupportActionsListRequest(Credentials credentials,
                                         Long cityId,
                                         AddressLookup cityAddressLookup,
                                         String rideToken,
                                         long timeStamp,
                                         int limit,
                                         ResponseListener<ActionsList> responseListener,
                                         ErrorListener errorListener) {
        super(new TripSupportRequest(credentials, cityAddressLookup, cityId, rideToken, timeStamp, limit), responseListener, errorListener);
    }

    /**
     * Builds a new getTripSupportActionsList Call.
     */
    @Override
    @NonNull
    protected Call<ActionsList> getCall() {
        return ApiProvider.getInstance().getViaAPI().getTripSupportActionsList(getRequestBody());
    }

}
