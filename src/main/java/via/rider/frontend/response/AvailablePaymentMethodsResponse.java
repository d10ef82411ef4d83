/*
 * Carries the server's list of available payment methods under the JSON key
 * "available_payment_methods_details", alongside the request uuid. Jackson builds it through the
 * annotated constructor, and the getter writes the same key back out.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import via.rider.frontend.entity.payment.PaymentMethod;

public class AvailablePaymentMethodsResponse extends ApiResponse {

    /**
     * Stored as it was deserialized, so it is null when the key is absent and empty when the array
     * is empty.
     */
    private final List<PaymentMethod> mAvailablePaymentMethodsDetails;

    @JsonCreator
    public AvailablePaymentMethodsResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("available_payment_methods_details") List<PaymentMethod> availablePaymentMethodsDetails) {
        super(uuid);
        mAvailablePaymentMethodsDetails = availablePaymentMethodsDetails;
    }

    @JsonProperty("available_payment_methods_details")
    public List<PaymentMethod> getAvailablePaymentMethodsDetails() {
        return mAvailablePaymentMethodsDetails;
    }
}
