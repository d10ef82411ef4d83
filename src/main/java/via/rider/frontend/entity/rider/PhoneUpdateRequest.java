/*
 * Carries the rider's profile as built by Jackson, with name and contact as nested objects exposed
 * through getters. Only the wheelchair flag can change after construction, through setWavRequired.
 * The picture link, gender and birth date have no getters and are read and written only through
 * their field annotations.
 */
package via.rider.frontend.entity.rider;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.signup.AddressInfo;
import via.rider.frontend.entity.signup.SignupRequest;

/**
 * The rider's profile: name, contact details and ride preferences.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhoneUpdateRequest implements Serializable {
    private AddressInfo mName;
    private SignupRequest mContact;
    /**
     * Boxed so the flag can be absent in JSON. Once setWavRequired runs, the field is never null
     * again, because the primitive argument is autoboxed.
     */
    @JsonProperty("wav_required")
    private Boolean mWavRequired;
    @JsonProperty("profile_picture_url")
    private String mProfilePictureUrl;
    @JsonProperty("gender")
    private String mGender;
    @JsonProperty("birth_date")
    private String mBirthDate;

    @JsonCreator
    public PhoneUpdateRequest(@JsonProperty("name") AddressInfo name,
                              @JsonProperty("contact") SignupRequest contact,
                              @JsonProperty("wav_required") Boolean wavRequired,
                              @JsonProperty("profile_picture_url") String profilePictureUrl,
                              @JsonProperty("gender") String gender,
                              @JsonProperty("birth_date") String birthDate) {
        mName = name;
        mContact = contact;
        mWavRequired = wavRequired;
        mProfilePictureUrl = profilePictureUrl;
        mGender = gender;
        mBirthDate = birthDate;
    }

    @JsonProperty("name")
    public AddressInfo getName() {
        return mName;
    }

    @JsonProperty("contact")
    public SignupRequest getContact() {
        return mContact;
    }

    public void setWavRequired(boolean wavRequired) {
        mWavRequired = wavRequired;
    }

    /** Whether the rider needs a wheelchair accessible vehicle; unset counts as no. */
    public boolean isWavRequired() {
        // Comparing with Boolean.TRUE.equals instead of unboxing keeps a null field from throwing
        // NullPointerException.
        return Boolean.TRUE.equals(mWavRequired);
    }
}
