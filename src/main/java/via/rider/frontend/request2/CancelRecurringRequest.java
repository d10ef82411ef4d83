/*
 * Adds a ride id and a cancel_series flag to the shared credentials, city and client details.
 * Jackson builds it through the annotated constructor, and the getters write both extra values
 * back under the same snake_case keys.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

public class CancelRecurringRequest extends CityScopedRequest {

    /**
     * Boxed, so it stays null when ride_id is missing from the JSON.
     */
    private final Long mRideId;
    /**
     * Primitive, so a body without cancel_series gives false under Jackson's default for absent
     * creator properties, and the getter never returns null.
     */
    private final boolean mCancelSeries;

    @JsonCreator
    public CancelRecurringRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("ride_id") Long rideId,
            @JsonProperty("cancel_series") boolean cancelSeries) {
        super(whosAsking, cityId, clientDetails);
        mRideId = rideId;
        mCancelSeries = cancelSeries;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

    @JsonProperty("cancel_series")
    public boolean isCancelSeries() {
        return mCancelSeries;
    }
}
