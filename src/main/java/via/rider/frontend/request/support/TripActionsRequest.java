/*
 * Versioned body that adds the rider id and ride status to what its VersionedRequest base takes:
 * credentials, client details, city and version.
 */
package via.rider.frontend.request.support;

import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

/** Asks for the support actions that fit the rider's ride in its current status (-1: not known). */
public class TripActionsRequest extends VersionedRequest {

    @JsonProperty("rider_id")
    private final Long mRiderId;
    @JsonProperty("ride_status")
    private final int mRideStatus;

    public TripActionsRequest(Credentials whosAsking, AddressLookup clientDetails, Long cityId, String version,
                              Long riderId, int rideStatus) {
        // The fifth argument to the versioned base is always null for this request.
        super(whosAsking, clientDetails, cityId, version, null);
        mRiderId = riderId;
        // A plain int is stored, so the status can never be null.
        mRideStatus = rideStatus;
    }

    public Long getRiderId() {
        return mRiderId;
    }

    public int getRideStatus() {
        return mRideStatus;
    }
}
