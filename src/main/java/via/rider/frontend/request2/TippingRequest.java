/*
 * Sends a tip: the selected path string, the tip value as an Integer and payment info. These
 * travel with the credentials, city id and client details of CityScopedRequest.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.model.address.AddressLookup;

public class TippingRequest extends CityScopedRequest {

    /**
     * Passed through as given, with no check here.
     */
    private final String mSelectedPath;
    /**
     * Only an Integer: no unit is fixed here, and it is null when tip_value is absent.
     */
    private final Integer mTipValue;
    private final PaymentInfo mPaymentInfo;

    @JsonCreator
    public TippingRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("selected_path") String selectedPath,
            @JsonProperty("tip_value") Integer tipValue,
            @JsonProperty("payment_info") PaymentInfo paymentInfo) {
        super(whosAsking, cityId, clientDetails);
        mSelectedPath = selectedPath;
        mTipValue = tipValue;
        mPaymentInfo = paymentInfo;
    }

    @JsonProperty("selected_path")
    public String getSelectedPath() {
        return mSelectedPath;
    }

    @JsonProperty("tip_value")
    public Integer getTipValue() {
        return mTipValue;
    }

    @JsonProperty("payment_info")
    public PaymentInfo getPaymentInfo() {
        return mPaymentInfo;
    }
}
