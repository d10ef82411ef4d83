package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentMethodsResponse extends ApiResponse {

    @JsonCreator
    public PaymentMethodsResponse(
            @JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
