/*
 * Holds the contact fields a rider signs up with: email, a phone string, structured phone details
 * and two email-related flags. Annotated getters expose the email, phone and phone details. The
 * two flags have no getters and reach JSON only through their field annotations.
 */
package via.rider.frontend.entity.signup;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.phone.PhoneDetails;

/**
 * A rider's contact details as entered at signup.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignupRequest implements Serializable {
    private String mEmail;
    private String mPhone;
    private PhoneDetails mPhoneDetails;
    /**
     * Boxed, so a missing subscribe_to_emails key stays null; the primitive flag below becomes
     * false instead.
     */
    @JsonProperty("subscribe_to_emails")
    private Boolean mSubscribeToEmails;
    /**
     * Primitive, so a missing override_suspicious_email key leaves it false.
     */
    @JsonProperty("override_suspicious_email")
    private boolean mOverrideSuspiciousEmail;

    @JsonCreator
    public SignupRequest(@JsonProperty("email") String email,
                         @JsonProperty("phone") String phone,
                         @JsonProperty("phone_details") PhoneDetails phoneDetails,
                         @JsonProperty("subscribe_to_emails") Boolean subscribeToEmails,
                         @JsonProperty("override_suspicious_email") boolean overrideSuspiciousEmail) {
        mEmail = email;
        mPhone = phone;
        mPhoneDetails = phoneDetails;
        mSubscribeToEmails = subscribeToEmails;
        mOverrideSuspiciousEmail = overrideSuspiciousEmail;
    }

    @JsonProperty("email")
    public String getEmail() {
        return mEmail;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return mPhone;
    }

    @JsonProperty("phone_details")
    public PhoneDetails getPhoneDetails() {
        return mPhoneDetails;
    }
}
