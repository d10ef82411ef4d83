package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class AvailablePaymentMethodsResponse extends ApiResponse {

    @JsonCreator
    public AvailablePaymentMethodsResponse(
            @JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
