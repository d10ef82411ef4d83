/*
 * Serializes a versioned, city-scoped request body that also carries an optional action id. The
 * caller, device, city, API version and ride fields come from VersionedRequest, and Jackson maps
 * each property to its snake_case key.
 */
package via.rider.frontend.request.support;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

public class ActionRequest extends VersionedRequest {

    /**
     * A null action id is left out of the JSON instead of being written as null.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("action_id")
    private String mActionId;

    /**
     * Passes everything except the action id up to VersionedRequest in the same order. A null
     * rideId is allowed.
     */
    public ActionRequest(@JsonProperty("whos_asking") Credentials whosAsking,
                         @JsonProperty("client_details") AddressLookup clientDetails,
                         @JsonProperty("city_id") Long cityId,
                         @JsonProperty("api_version") String version,
                         @JsonProperty("ride_id") Long rideId,
                         @JsonProperty("action_id") String actionId) {
        super(whosAsking, clientDetails, cityId, version, rideId);
        mActionId = actionId;
    }

    /**
     * The getter repeats the field's name and NON_NULL rule, so both views of the property agree.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("action_id")
    public String getActionId() {
        return mActionId;
    }
}
