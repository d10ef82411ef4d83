/*
 * Snapshot of the account that Jackson builds in one step through the constructor, nesting the
 * profile, email state, balance, payment methods, active subscription and integrations. Each
 * getter writes its value back under the same key. Missing keys leave objects null and activated
 * false. Only the email verification state can be replaced afterwards.
 */
package via.rider.frontend.entity.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import via.rider.frontend.entity.balance.AccountBalance;
import via.rider.frontend.entity.login.Integration;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.rider.PhoneUpdateRequest;
import via.rider.frontend.entity.subscription.ActiveSubscription;

/**
 * The rider's account as the server keeps it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RiderAccount implements Serializable {
    /**
     * Holds the rider_profile object, parsed into a PhoneUpdateRequest.
     */
    private PhoneUpdateRequest mRiderProfile;
    private EmailVerificationState mEmailVerificationState;
    private AccountBalance mAccountBalance;
    /**
     * Null rather than empty when payment_method_details is absent.
     */
    private List<PaymentMethodDetails> mPaymentMethodDetails;
    private ActiveSubscription mActiveSubscription;
    /**
     * Annotated both here and on getActivated under the same key, so Jackson treats them as one
     * property and writes it once.
     */
    @JsonProperty("activated")
    private boolean mActivated;
    /**
     * Integrations keyed by a string, as sent; the map is stored as given.
     */
    private Map<String,Integration> mIntegrations;

    @JsonCreator
    public RiderAccount(@JsonProperty("rider_profile") PhoneUpdateRequest riderProfile,
                        @JsonProperty("email_verification_state") EmailVerificationState emailVerificationState,
                        @JsonProperty("account_balance") AccountBalance accountBalance,
                        @JsonProperty("payment_method_details") List<PaymentMethodDetails> paymentMethodDetails,
                        @JsonProperty("active_subscription") ActiveSubscription activeSubscription,
                        @JsonProperty("activated") boolean activated,
                        @JsonProperty("integrations") Map<String,Integration> integrations) {
        mRiderProfile = riderProfile;
        mEmailVerificationState = emailVerificationState;
        mAccountBalance = accountBalance;
        mPaymentMethodDetails = paymentMethodDetails;
        mActiveSubscription = activeSubscription;
        mActivated = activated;
        mIntegrations = integrations;
    }

    @JsonProperty("rider_profile")
    public PhoneUpdateRequest getRiderProfile() {
        return mRiderProfile;
    }

    @JsonProperty("email_verification_state")
    public EmailVerificationState getEmailVerificationState() {
        return mEmailVerificationState;
    }

    @JsonProperty("account_balance")
    public AccountBalance getAccountBalance() {
        return mAccountBalance;
    }

    @JsonProperty("payment_method_details")
    public List<PaymentMethodDetails> getPaymentMethodDetails() {
        return mPaymentMethodDetails;
    }

    @JsonProperty("active_subscription")
    public ActiveSubscription getActiveSubscription() {
        return mActiveSubscription;
    }

    @JsonProperty("integrations")
    public Map<String,Integration> getIntegrations() {
        return mIntegrations;
    }

    @JsonProperty("activated")
    public boolean getActivated() {
        return mActivated;
    }

    /**
     * The only mutator. It swaps the object in place, so every holder of this instance sees the
     * new state.
     */
    public void setEmailVerificationState(EmailVerificationState emailVerificationState) {
        mEmailVerificationState = emailVerificationState;
    }
}
