/*
 * Phone-verification error that Jackson can build straight from a JSON body, mapping its message,
 * error, uuid and contact_us keys into the constructor.
 */
package via.rider.frontend.error;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.contact.ContactUs;

public class PhoneVerificationGeneralError extends TException {
    private ContactUs mContactUs;

    @JsonCreator
    public PhoneVerificationGeneralError(@JsonProperty("message") String errorMessage, @JsonProperty("error") String error,
                                         @JsonProperty("uuid") String uuid, @JsonProperty("contact_us") ContactUs contactUs) {
        super(errorMessage, error, uuid);
        mContactUs = contactUs;
    }

    /**
     * Annotated so the contact details serialize under the same contact_us key they are read from.
     */
    @JsonProperty("contact_us")
    public ContactUs getContactUs() {
        return mContactUs;
    }
}
