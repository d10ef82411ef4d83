/*
 * Describes a purchase for an account: a quantity, a nar fulfilment preference flag and payment
 * info, sent with the caller's credentials and client details. Unlike the city-scoped requests, it
 * extends BaseRequest, which takes only the client details. It therefore stores the credentials
 * itself and sends no city id.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentInfo;

public class PurchaseRequest extends BaseRequest {

    private final Credentials mCredentials;
    private final Long mAccountId;
    private final Integer mQuantity;
    /**
     * A Boolean, so it has three states: true, false, or null when the key is absent.
     */
    private final Boolean mNarFulfilmentPreference;
    private final PaymentInfo mPaymentInfo;

    @JsonCreator
    public PurchaseRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("account_id") Long accountId,
            @JsonProperty("quantity") Integer quantity,
            @JsonProperty("nar_fulfilment_preference") Boolean narFulfilmentPreference,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("payment_info") PaymentInfo paymentInfo) {
        super(clientDetails);
        // The credentials are kept here because BaseRequest takes only client details.
        // getCredentials writes them back under whos_asking, the same key the city-scoped requests
        // use.
        mCredentials = whosAsking;
        mAccountId = accountId;
        mQuantity = quantity;
        mNarFulfilmentPreference = narFulfilmentPreference;
        mPaymentInfo = paymentInfo;
    }

    @JsonProperty("whos_asking")
    public Credentials getCredentials() {
        return mCredentials;
    }

    @JsonProperty("account_id")
    public Long getAccountId() {
        return mAccountId;
    }

    @JsonProperty("quantity")
    public Integer getQuantity() {
        return mQuantity;
    }

    @JsonProperty("nar_fulfilment_preference")
    public Boolean getNarFulfilmentPreference() {
        return mNarFulfilmentPreference;
    }

    @JsonProperty("payment_info")
    public PaymentInfo getPaymentInfo() {
        return mPaymentInfo;
    }
}
