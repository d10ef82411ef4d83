/*
 * Sends the code the rider entered with the phone and country code it belongs to, plus
 * CityScopedRequest's credentials, city id and client details. The phone and country_code keys
 * match those of StartVerificationRequest.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

public class VerificationCheckRequest extends CityScopedRequest {

    private final String mPhone;
    private final String mCountryCode;
    /**
     * A String rather than a number, so leading zeros in the code survive; for example, 0042 stays
     * four characters.
     */
    private final String mCode;

    @JsonCreator
    public VerificationCheckRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("phone") String phone,
            @JsonProperty("country_code") String countryCode,
            @JsonProperty("code") String code) {
        super(whosAsking, cityId, clientDetails);
        mPhone = phone;
        mCountryCode = countryCode;
        mCode = code;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return mPhone;
    }

    @JsonProperty("country_code")
    public String getCountryCode() {
        return mCountryCode;
    }

    @JsonProperty("code")
    public String getCode() {
        return mCode;
    }
}
