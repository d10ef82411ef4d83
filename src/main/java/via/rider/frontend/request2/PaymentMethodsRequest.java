/*
 * Serializes a city-scoped request that can list the payment method types the client supports.
 * Caller, city and device come from CityScopedRequest, and the list is written under
 * supported_payment_methods.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.payment.PaymentMethodType;

public class PaymentMethodsRequest extends CityScopedRequest {

    /**
     * When the list is null, the key is omitted. An empty list is not null, so it would still be
     * written.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("supported_payment_methods")
    private List<PaymentMethodType> mSupportedPaymentMethods;

    @JsonCreator
    public PaymentMethodsRequest(@JsonProperty("whos_asking") Credentials whosAsking,
                                 @JsonProperty("city_id") Long cityId,
                                 @JsonProperty("client_details") AddressLookup clientDetails,
                                 @JsonProperty("supported_payment_methods") List<PaymentMethodType> supportedPaymentMethodList){
        super(whosAsking, cityId, clientDetails);
        // The caller's list reference is kept as is, so any changes the caller makes before
        // serialization will appear in the JSON.
        mSupportedPaymentMethods = supportedPaymentMethodList;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("supported_payment_methods")
    public List<PaymentMethodType> getSupportedPaymentMethods(){
        return mSupportedPaymentMethods;
    }

}
