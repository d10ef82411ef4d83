/*
 * Adds nothing to UpdatePassengerCountChangeRequest: all eight arguments pass through unchanged
 * and in order, so body and endpoint come from that base class.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.response.PassengerCountUpdateResponse;

/** Changes the booked ride's passenger count, under the name the map screen uses. */
public class PassengerCountChangeRequest extends UpdatePassengerCountChangeRequest {

    /**
     * oldPassengerCount and newPassengerCount are both int, so passing them in swapped order
     * compiles; this class does not compare them.
     */
    public PassengerCountChangeRequest(int oldPassengerCount, int newPassengerCount, Long rideId, Credentials credentials,
                                       Long accountId, AddressLookup addressLookup,
                                       ResponseListener<PassengerCountUpdateResponse> responseListener,
                                       ErrorListener errorListener) {
        super(oldPassengerCount, newPassengerCount, rideId, credentials, accountId, addressLookup, responseListener, errorListener);
    }
}
