/*
 * Adds an API version and an optional ride id to the caller, city and device fields of
 * CityScopedRequest. Serialization goes through the annotated getters, and the annotated
 * constructor lets Jackson rebuild it from the same keys. ActionRequest, ActionVariantRequest and
 * BasicVersionedRequest extend it.
 */
package via.rider.frontend.request.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.CityScopedRequest;

public class VersionedRequest extends CityScopedRequest {

    /**
     * Has no annotation of its own. The api_version key comes from the getter, and that getter has
     * no NON_NULL rule.
     */
    private String mApiVersion;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("ride_id")
    private Long mRideId;

    @JsonCreator
    public VersionedRequest(@JsonProperty("whos_asking") Credentials whosAsking,
                            @JsonProperty("client_details") AddressLookup clientDetails,
                            @JsonProperty("city_id") Long cityId,
                            @JsonProperty("api_version") String version,
                            @JsonProperty("ride_id") Long rideId) {
        // The superclass takes city before device details, the reverse of this constructor's
        // parameter order.
        super(whosAsking, cityId, clientDetails);
        mApiVersion = version;
        mRideId = rideId;
    }

    @JsonProperty("api_version")
    public String getApiVersion() {
        return mApiVersion;
    }

    /**
     * The ride_id key is dropped from the JSON when the ride id is null.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

}
