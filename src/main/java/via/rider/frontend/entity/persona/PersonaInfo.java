/*
 * Describes one rider profile: its id, email, type, the id of its default payment method, and its
 * auto-renew and auto-refill settings. Jackson builds it through the annotated constructor and
 * writes the id, email, default method id and type back through their getters.
 */
package via.rider.frontend.entity.persona;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * One of the rider's profiles (personas) and its payment settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PersonaInfo implements Serializable {
    private Long mPersonaId;
    private String mEmail;
    /**
     * Holds a payment method id by value, not an object; it is null when the key is missing.
     */
    private Long mDefaultPaymentMethodId;
    private PersonaType mPersonaType;
    /**
     * Boxed so that a missing key gives null; the is-getters below turn both null and false into
     * false.
     */
    @JsonProperty("autorenew")
    private Boolean mAutorenew;
    @JsonProperty("autorefill")
    private Boolean mAutorefill;

    @JsonCreator
    public PersonaInfo(@JsonProperty("persona_id") Long personaId,
                       @JsonProperty("email") String email,
                       @JsonProperty("default_payment_method_id") Long defaultPaymentMethodId,
                       @JsonProperty("persona_type") PersonaType personaType,
                       @JsonProperty("autorenew") Boolean autorenew,
                       @JsonProperty("autorefill") Boolean autorefill) {
        mPersonaId = personaId;
        mEmail = email;
        mDefaultPaymentMethodId = defaultPaymentMethodId;
        mPersonaType = personaType;
        mAutorenew = autorenew;
        mAutorefill = autorefill;
    }

    @JsonProperty("persona_id")
    public Long getPersonaId() {
        return mPersonaId;
    }

    @JsonProperty("email")
    public String getEmail() {
        return mEmail;
    }

    @JsonProperty("default_payment_method_id")
    public Long getDefaultPaymentMethodId() {
        return mDefaultPaymentMethodId;
    }

    @JsonProperty("persona_type")
    public PersonaType getPersonaType() {
        return mPersonaType;
    }

    @JsonIgnore
    public boolean isAutorenew() {
        // Boolean.TRUE.equals avoids the NullPointerException that unboxing a null would throw.
        // For example, null gives false and TRUE gives true.
        return Boolean.TRUE.equals(mAutorenew);
    }

    @JsonIgnore
    public boolean isAutorefill() {
        return Boolean.TRUE.equals(mAutorefill);
    }
}
