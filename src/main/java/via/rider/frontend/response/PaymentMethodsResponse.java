package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentMethodsResponse extends ApiResponse {

    @JsonCreator
    public PaymentMethodsResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("promo_code") String promoCode) {
        super(uuid);
        mPromoCode = promoCode;
    }

    private final String mPromoCode;

    @JsonProperty("promo_code")
    public String getPromoCode() {
        return mPromoCode;
    }
}
