/*
 * Carries one payment card as the rider typed it: holder name, expiry, number, security code,
 * postal code, nickname and two flags. Jackson serializes it through the annotated private fields
 * and fills every field on read through the creator constructor. The only derived view is
 * getViewableCardDetails, which trims the number to its tail for display and is kept out of the
 * JSON.
 */
package via.rider.frontend.entity.creditcard;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.payment.ViewableCardDetails;
import via.rider.frontend.entity.signup.AddressInfo;

/**
 * A card entered by the rider, with the holder's name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentRequest implements Serializable {
    @JsonProperty("name")
    private AddressInfo mName;
    @JsonProperty("expiry")
    private String mExpiry;
    @JsonProperty("card_number")
    private String mCardNumber;
    /**
     * Boxed Long, so an absent card_id leaves null here.
     */
    @JsonProperty("card_id")
    private Long mCardId;
    /**
     * This flag and mCommuterBenefit are primitives, so when is_default or is_commuter_benefit is
     * missing, Jackson passes false.
     */
    @JsonProperty("is_default")
    private boolean mIsDefault;
    @JsonProperty("security_code")
    private String mSecurityCode;
    @JsonProperty("postal_code")
    private String mPostalCode;
    @JsonProperty("is_commuter_benefit")
    private boolean mCommuterBenefit;
    @JsonProperty("nickname")
    private String mNickname;

    @JsonCreator
    public PaymentRequest(@JsonProperty("name") AddressInfo name,
                          @JsonProperty("expiry") String expiry,
                          @JsonProperty("card_number") String cardNumber,
                          @JsonProperty("card_id") Long cardId,
                          @JsonProperty("is_default") boolean isDefault,
                          @JsonProperty("security_code") String securityCode,
                          @JsonProperty("postal_code") String postalCode,
                          @JsonProperty("is_commuter_benefit") boolean commuterBenefit,
                          @JsonProperty("nickname") String nickname) {
        mName = name;
        mExpiry = expiry;
        mCardNumber = cardNumber;
        mCardId = cardId;
        mIsDefault = isDefault;
        mSecurityCode = securityCode;
        mPostalCode = postalCode;
        mCommuterBenefit = commuterBenefit;
        mNickname = nickname;
    }

    @JsonProperty("is_default")
    public boolean isDefault() {
        return mIsDefault;
    }

    /** The card as it may be shown: its last four digits and whether it is a commuter-benefit card. */
    @JsonIgnore
    public ViewableCardDetails getViewableCardDetails() {
        // Takes up to the last four characters. 4111111111111111 gives 1111, and a three-character
        // 123 stays 123 because the start index is clamped to 0. A null number gives null.
        String lastFour = mCardNumber == null ? null
                : mCardNumber.substring(Math.max(0, mCardNumber.length() - 4));
        return new ViewableCardDetails(lastFour, mCommuterBenefit, false);
    }
}
