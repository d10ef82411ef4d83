/*
 * Gathers sign-up data (contact, password, name, external login details and an
 * override_block_signup flag) on top of the shared credentials, city and client details. Jackson
 * fills every field through the annotated constructor, and each getter writes its value back under
 * the same snake_case key.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.account.ExternalLoginDetails;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.signup.AddressInfo;
import via.rider.frontend.entity.signup.SignupRequest;
import via.rider.frontend.model.address.AddressLookup;

public class CheckAvailabilityRequest extends CityScopedRequest {

    /**
     * Typed as SignupRequest although it travels under the contact key.
     */
    private final SignupRequest mContact;
    private final String mPassword;
    /**
     * Typed as AddressInfo although it travels under the name key.
     */
    private final AddressInfo mName;
    private final ExternalLoginDetails mExternalLoginDetails;
    /**
     * Primitive, so a body without override_block_signup gives false, and the getter cannot return
     * null.
     */
    private final boolean mOverrideBlockSignup;

    @JsonCreator
    public CheckAvailabilityRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("contact") SignupRequest contact,
            @JsonProperty("password") String password,
            @JsonProperty("name") AddressInfo name,
            @JsonProperty("external_login_details") ExternalLoginDetails externalLoginDetails,
            @JsonProperty("override_block_signup") boolean overrideBlockSignup) {
        // Every argument is stored as passed, with no copying or checks, so each reference field
        // is null when its key is absent.
        super(whosAsking, cityId, clientDetails);
        mContact = contact;
        mPassword = password;
        mName = name;
        mExternalLoginDetails = externalLoginDetails;
        mOverrideBlockSignup = overrideBlockSignup;
    }

    @JsonProperty("contact")
    public SignupRequest getContact() {
        return mContact;
    }

    @JsonProperty("password")
    public String getPassword() {
        return mPassword;
    }

    @JsonProperty("name")
    public AddressInfo getName() {
        return mName;
    }

    @JsonProperty("external_login_details")
    public ExternalLoginDetails getExternalLoginDetails() {
        return mExternalLoginDetails;
    }

    @JsonProperty("override_block_signup")
    public boolean isOverrideBlockSignup() {
        return mOverrideBlockSignup;
    }
}
