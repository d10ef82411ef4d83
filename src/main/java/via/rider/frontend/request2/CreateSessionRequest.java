/*
 * Bundles the fields of a payment session call: provider type, provider session data, request
 * reason, transaction id, trip id and payment method type. They sit on top of the shared
 * credentials, city and client details. Jackson fills all six extras through the annotated
 * constructor, and each getter writes its value back under its snake_case key.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderEnum;
import via.rider.frontend.entity.payment.PaymentReturnInfo;
import via.rider.frontend.entity.request.RequestReason;
import via.rider.frontend.model.address.AddressLookup;

public class CreateSessionRequest extends CityScopedRequest {

    /**
     * Enum-typed, so its JSON form follows Jackson's mapping for PaymentProviderEnum.
     */
    private final PaymentProviderEnum mProviderType;
    /**
     * Provider-side session data, kept as the PaymentReturnInfo object passed in and sent under
     * payment_session_data.
     */
    private final PaymentReturnInfo mPaymentSessionData;
    private final RequestReason mRequestReason;
    /**
     * Stored as a String, so ids pass through as text with no parsing or format check.
     */
    private final String mTransactionId;
    private final String mTripId;
    private final PaymentMethodType mPaymentMethodType;

    @JsonCreator
    public CreateSessionRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("provider_type") PaymentProviderEnum providerType,
            @JsonProperty("payment_session_data") PaymentReturnInfo paymentSessionData,
            @JsonProperty("request_reason") RequestReason requestReason,
            @JsonProperty("transaction_id") String transactionId,
            @JsonProperty("trip_id") String tripId,
            @JsonProperty("payment_method_type") PaymentMethodType paymentMethodType) {
        // All six extras are reference types, so each stays null when its key is missing from the
        // JSON, and none is checked here.
        super(whosAsking, cityId, clientDetails);
        mProviderType = providerType;
        mPaymentSessionData = paymentSessionData;
        mRequestReason = requestReason;
        mTransactionId = transactionId;
        mTripId = tripId;
        mPaymentMethodType = paymentMethodType;
    }

    @JsonProperty("provider_type")
    public PaymentProviderEnum getProviderType() {
        return mProviderType;
    }

    @JsonProperty("payment_session_data")
    public PaymentReturnInfo getPaymentSessionData() {
        return mPaymentSessionData;
    }

    @JsonProperty("request_reason")
    public RequestReason getRequestReason() {
        return mRequestReason;
    }

    @JsonProperty("transaction_id")
    public String getTransactionId() {
        return mTransactionId;
    }

    @JsonProperty("trip_id")
    public String getTripId() {
        return mTripId;
    }

    @JsonProperty("payment_method_type")
    public PaymentMethodType getPaymentMethodType() {
        return mPaymentMethodType;
    }
}
