/*
 * Adds nothing to EstimatePassengerCountChangeRequest: the constructor forwards all seven
 * arguments unchanged and in the same order, so body and endpoint come from that base class.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.response.PassengerCountEstimateResponse;

/** Asks what changing the booked ride's passenger count would cost, under the name the map screen uses. */
public class PassengerCountChangeEstimateRequest extends EstimatePassengerCountChangeRequest {

    /**
     * Takes accountId rather than the cityId most sibling requests take; rideId and accountId are
     * both Long, so swapping them still compiles.
     */
    public PassengerCountChangeEstimateRequest(int passengerCount, Long rideId, Credentials credentials, Long accountId,
                                               AddressLookup addressLookup,
                                               ResponseListener<PassengerCountEstimateResponse> responseListener,
                                               ErrorListener errorListener) {
        super(passengerCount, rideId, credentials, accountId, addressLookup, responseListener, errorListener);
    }
}
