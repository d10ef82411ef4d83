package via.rider.frontend.request;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.response.ActionsList;

/** The in-ride support actions, under the name the map screen uses. */
public class GetTripSupportActionsRequest extends TripSupportActionsListRequest {

    public GetTripSupportActionsRequest(Credentials credentials, Long cityId, AddressLookup cityAddressLookup,
                                        String rideToken, long timeStamp, int limit,
                                        ResponseListener<ActionsList> responseListener, ErrorListener errorListener) {
        super(credentials, cityId, cityAddressLookup, rideToken, timeStamp, limit, responseListener, errorListener);
    }
}
