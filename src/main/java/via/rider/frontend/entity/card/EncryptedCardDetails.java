/*
 * Carries a card's number, security code and expiry as four opaque encrypted strings, which are
 * read from and written to JSON under snake_case keys. Jackson writes them out through the
 * annotated private fields, since there are no getters, and fills them on read through the creator
 * constructor. Unknown keys are skipped.
 */
package via.rider.frontend.entity.card;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * Card fields encrypted by the payment provider's library.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EncryptedCardDetails implements Serializable {
    @JsonProperty("encrypted_number")
    private String mEncryptedNumber;
    @JsonProperty("encrypted_security_code")
    private String mEncryptedSecurityCode;
    @JsonProperty("encrypted_expiry_month")
    private String mEncryptedExpiryMonth;
    @JsonProperty("encrypted_expiry_year")
    private String mEncryptedExpiryYear;

    /**
     * Jackson builds instances only through this constructor, and every field is a String, so any
     * key that is absent arrives as null.
     */
    @JsonCreator
    public EncryptedCardDetails(@JsonProperty("encrypted_number") String encryptedNumber,
                                @JsonProperty("encrypted_security_code") String encryptedSecurityCode,
                                @JsonProperty("encrypted_expiry_month") String encryptedExpiryMonth,
                                @JsonProperty("encrypted_expiry_year") String encryptedExpiryYear) {
        mEncryptedNumber = encryptedNumber;
        mEncryptedSecurityCode = encryptedSecurityCode;
        mEncryptedExpiryMonth = encryptedExpiryMonth;
        mEncryptedExpiryYear = encryptedExpiryYear;
    }
}
