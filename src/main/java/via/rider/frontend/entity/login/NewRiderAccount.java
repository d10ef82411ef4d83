/*
 * Carries what an outside login returned for a rider not yet registered: names, email, phone and
 * country code, the external login details, a missing-details message and a flag to override
 * blocked signup. Jackson builds it through the creator constructor and writes it through
 * annotated getters, so each key appears in both places and must match. Values are stored as
 * received; nothing here checks or fills in empty ones.
 */
package via.rider.frontend.entity.login;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.account.ExternalLoginDetails;

/**
 * A rider who logged in through an outside service and has no account yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewRiderAccount implements Serializable {
    private String mFirstName;
    private String mLastName;
    private String mEmail;
    /**
     * The phone number and the country code are separate strings, and this class does not join or
     * validate them.
     */
    private String mPhoneNumber;
    private String mCountryCode;
    private ExternalLoginDetails mExternalLoginDetails;
    private String mMissingDetailsMessage;
    /**
     * Annotated on both the field and the getter with the same key. Being primitive, it reads
     * false when the key is missing.
     */
    @JsonProperty("override_block_signup")
    private boolean mOverrideBlockSignup;

    @JsonCreator
    public NewRiderAccount(@JsonProperty("first_name") String firstName,
                           @JsonProperty("last_name") String lastName,
                           @JsonProperty("email") String email,
                           @JsonProperty("phone_number") String phoneNumber,
                           @JsonProperty("country_code") String countryCode,
                           @JsonProperty("external_login_details") ExternalLoginDetails externalLoginDetails,
                           @JsonProperty("missing_details_message") String missingDetailsMessage,
                           @JsonProperty("override_block_signup") boolean overrideBlockSignup) {
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
        mPhoneNumber = phoneNumber;
        mCountryCode = countryCode;
        mExternalLoginDetails = externalLoginDetails;
        mMissingDetailsMessage = missingDetailsMessage;
        mOverrideBlockSignup = overrideBlockSignup;
    }

    @JsonProperty("first_name")
    public String getFirstName() {
        return mFirstName;
    }

    @JsonProperty("last_name")
    public String getLastName() {
        return mLastName;
    }

    @JsonProperty("email")
    public String getEmail() {
        return mEmail;
    }

    @JsonProperty("phone_number")
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @JsonProperty("country_code")
    public String getCountryCode() {
        return mCountryCode;
    }

    @JsonProperty("external_login_details")
    public ExternalLoginDetails getExternalLoginDetails() {
        return mExternalLoginDetails;
    }

    @JsonProperty("missing_details_message")
    public String getMissingDetailsMessage() {
        return mMissingDetailsMessage;
    }

    /**
     * Named getX rather than isX for a boolean; the annotation pins the output key either way.
     */
    @JsonProperty("override_block_signup")
    public boolean getOverrideBlockSignup() {
        return mOverrideBlockSignup;
    }
}
