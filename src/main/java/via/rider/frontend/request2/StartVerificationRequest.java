/*
 * Asks to begin verifying a phone. It sends the number, its country code as a separate string and
 * a VerificationType, on top of the credentials, city id and client details of CityScopedRequest.
 * VerificationCheckRequest later sends the same phone and country_code keys together with the
 * code.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.model.address.AddressLookup;

public class StartVerificationRequest extends CityScopedRequest {

    private final String mPhone;
    /**
     * Kept apart from the phone; both travel as strings, and nothing here joins or validates them.
     */
    private final String mCountryCode;
    private final VerificationType mVerificationType;

    @JsonCreator
    public StartVerificationRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("phone") String phone,
            @JsonProperty("country_code") String countryCode,
            @JsonProperty("verification_type") VerificationType verificationType) {
        super(whosAsking, cityId, clientDetails);
        mPhone = phone;
        mCountryCode = countryCode;
        mVerificationType = verificationType;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return mPhone;
    }

    @JsonProperty("country_code")
    public String getCountryCode() {
        return mCountryCode;
    }

    @JsonProperty("verification_type")
    public VerificationType getVerificationType() {
        return mVerificationType;
    }
}
