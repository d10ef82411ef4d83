/*
 * Binds a reply whose only payload is a PaymentSetup read from the payment_client_data_result key
 * and set once by the Jackson constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.payment.PaymentSetup;

public class PaymentSessionResponse extends ApiResponse {

    private final PaymentSetup mPaymentClientDataResult;

    @JsonCreator
    public PaymentSessionResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("payment_client_data_result") PaymentSetup paymentClientDataResult) {
        super(uuid);
        mPaymentClientDataResult = paymentClientDataResult;
    }

    /**
     * Null when the key is absent, so callers must check it before using the setup.
     */
    @JsonProperty("payment_client_data_result")
    public PaymentSetup getPaymentClientDataResult() {
        return mPaymentClientDataResult;
    }
}
