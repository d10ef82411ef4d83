/*
 * Carries a city-scoped public transit query as JSON: a poi id, a coordinate pair, a start
 * timestamp and the walking time to wlp. The credentials, city id and client details go to
 * CityScopedRequest. Jackson builds the object through the annotated constructor and writes it
 * back through the getters under the same snake_case keys, so reading and writing stay in step.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.model.address.AddressLookup;

public class PublicTransitRequest extends CityScopedRequest {

    /**
     * Every field is a boxed type, so a key missing from the JSON leaves it null rather than zero.
     */
    private final String mPoiId;
    private final CoordinatePair mLocation;
    /**
     * An absent from_timestamp arrives as null, and unboxing it without a check throws
     * NullPointerException.
     */
    private final Long mFromTimestamp;
    private final Integer mWalkingTimeToWlp;

    @JsonCreator
    public PublicTransitRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("poi_id") String poiId,
            @JsonProperty("location") CoordinatePair location,
            @JsonProperty("from_timestamp") Long fromTimestamp,
            @JsonProperty("walking_time_to_wlp") Integer walkingTimeToWlp) {
        super(whosAsking, cityId, clientDetails);
        mPoiId = poiId;
        mLocation = location;
        mFromTimestamp = fromTimestamp;
        mWalkingTimeToWlp = walkingTimeToWlp;
    }

    @JsonProperty("poi_id")
    public String getPoiId() {
        return mPoiId;
    }

    @JsonProperty("location")
    public CoordinatePair getLocation() {
        return mLocation;
    }

    @JsonProperty("from_timestamp")
    public Long getFromTimestamp() {
        return mFromTimestamp;
    }

    @JsonProperty("walking_time_to_wlp")
    public Integer getWalkingTimeToWlp() {
        return mWalkingTimeToWlp;
    }
}
