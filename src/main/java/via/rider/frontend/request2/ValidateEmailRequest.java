/*
 * Sends one email string for validation, together with the credentials, city id and client details
 * kept by CityScopedRequest.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

public class ValidateEmailRequest extends CityScopedRequest {

    /**
     * Sent as given; nothing here trims or checks it.
     */
    private final String mEmail;

    @JsonCreator
    public ValidateEmailRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("email") String email) {
        super(whosAsking, cityId, clientDetails);
        mEmail = email;
    }

    @JsonProperty("email")
    public String getEmail() {
        return mEmail;
    }
}
