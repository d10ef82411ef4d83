/*
 * Asks for trip support for the ride named by a ride token, with a time stamp and a limit. These
 * travel on top of the credentials, city id and client details of CityScopedRequest.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;

public class TripSupportRequest extends CityScopedRequest {

    private final String mRideToken;
    /**
     * Both are primitives, so under Jackson's defaults a missing time_stamp or limit key gives 0,
     * not null.
     */
    private final long mTimeStamp;
    private final int mLimit;

    /**
     * client_details comes before city_id in this signature, the reverse of the super call.
     * Jackson matches by key, but direct callers must follow this order.
     */
    @JsonCreator
    public TripSupportRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("ride_token") String rideToken,
            @JsonProperty("time_stamp") long timeStamp,
            @JsonProperty("limit") int limit) {
        super(whosAsking, cityId, clientDetails);
        mRideToken = rideToken;
        mTimeStamp = timeStamp;
        mLimit = limit;
    }

    @JsonProperty("ride_token")
    public String getRideToken() {
        return mRideToken;
    }

    @JsonProperty("time_stamp")
    public long getTimeStamp() {
        return mTimeStamp;
    }

    @JsonProperty("limit")
    public int getLimit() {
        return mLimit;
    }
}
