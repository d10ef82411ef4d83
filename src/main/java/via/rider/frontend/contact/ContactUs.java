/*
 * Contact details the server sends as email and phone. Unknown keys are skipped, and only the
 * email has a getter.
 */
package via.rider.frontend.contact;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactUs implements Serializable {
    @JsonProperty("email")
    private String mEmail;
    /**
     * The annotation lets Jackson still write phone when serializing, even though no getter
     * exposes it.
     */
    @JsonProperty("phone")
    private String mPhone;

    @JsonCreator
    public ContactUs(@JsonProperty("email") String email,
                     @JsonProperty("phone") String phone) {
        mEmail = email;
        mPhone = phone;
    }

    public String getEmail() {
        return mEmail;
    }
}
