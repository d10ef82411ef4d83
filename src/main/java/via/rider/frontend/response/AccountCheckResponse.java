/*
 * Returns what an account check found: a billing type, a web view state, whether the phone must be
 * verified, the texts for above and below a credit card entry, and a public key string. The call
 * uuid goes to ApiResponse. All fields are final and are set once by the Jackson constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.verification.WebViewState;

public class AccountCheckResponse extends ApiResponse {

    private final BillingType mBillingType;
    private final WebViewState mWebViewState;
    /**
     * A primitive, so under Jackson's defaults a missing should_verify_phone key reads as false
     * rather than null.
     */
    private final boolean mShouldVerifyPhone;
    /**
     * Either text is null when its key is absent.
     */
    private final String mAboveCreditCardText;
    private final String mBelowCreditCardText;
    private final String mBraintreePublicKey;

    @JsonCreator
    public AccountCheckResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("billing_type") BillingType billingType,
            @JsonProperty("web_view_state") WebViewState webViewState,
            @JsonProperty("should_verify_phone") boolean shouldVerifyPhone,
            @JsonProperty("above_credit_card_text") String aboveCreditCardText,
            @JsonProperty("below_credit_card_text") String belowCreditCardText,
            @JsonProperty("braintree_public_key") String braintreePublicKey) {
        super(uuid);
        mBillingType = billingType;
        mWebViewState = webViewState;
        mShouldVerifyPhone = shouldVerifyPhone;
        mAboveCreditCardText = aboveCreditCardText;
        mBelowCreditCardText = belowCreditCardText;
        mBraintreePublicKey = braintreePublicKey;
    }

    @JsonProperty("billing_type")
    public BillingType getBillingType() {
        return mBillingType;
    }

    @JsonProperty("web_view_state")
    public WebViewState getWebViewState() {
        return mWebViewState;
    }

    /**
     * The explicit annotation keeps the key should_verify_phone, whatever bean-style name Jackson
     * would otherwise derive from isShouldVerifyPhone.
     */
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
