package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AccountCheckResponse extends ApiResponse {

    private final boolean mShouldVerifyPhone;
    private final String mAboveCreditCardText;
    private final String mBelowCreditCardText;
    private final String mBraintreePublicKey;

    @JsonCreator
    public AccountCheckResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("should_verify_phone") boolean shouldVerifyPhone,
            @JsonProperty("above_credit_card_text") String aboveCreditCardText,
            @JsonProperty("below_credit_card_text") String belowCreditCardText,
            @JsonProperty("braintree_public_key") String braintreePublicKey) {
        super(uuid);
        mShouldVerifyPhone = shouldVerifyPhone;
        mAboveCreditCardText = aboveCreditCardText;
        mBelowCreditCardText = belowCreditCardText;
        mBraintreePublicKey = braintreePublicKey;
    }

    @JsonProperty("should_verify_phone")
    public boolean isShouldVerifyPhone() {
        return mShouldVerifyPhone;
    }

    @JsonProperty("above_credit_card_text")
    public String getAboveCreditCardText() {
        return mAboveCreditCardText;
    }

    @JsonProperty("below_credit_card_text")
    public String getBelowCreditCardText() {
        return mBelowCreditCardText;
    }

    @JsonProperty("braintree_public_key")
    public String getBraintreePublicKey() {
        return mBraintreePublicKey;
    }
}
