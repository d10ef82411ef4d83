/*
 * Sends a rider profile change under the rider_profile key, along with the credentials, city id
 * and client details of CityScopedRequest.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.rider.PhoneUpdateRequest;
import via.rider.frontend.model.address.AddressLookup;

public class UpdateProfileRequest extends CityScopedRequest {

    /**
     * Typed as PhoneUpdateRequest even though it travels under rider_profile; getRiderProfile
     * returns this same object.
     */
    private final PhoneUpdateRequest mRiderProfile;

    @JsonCreator
    public UpdateProfileRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("rider_profile") PhoneUpdateRequest riderProfile) {
        super(whosAsking, cityId, clientDetails);
        mRiderProfile = riderProfile;
    }

    @JsonProperty("rider_profile")
    public PhoneUpdateRequest getRiderProfile() {
        return mRiderProfile;
    }
}
