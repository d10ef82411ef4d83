package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentSessionResponse extends ApiResponse {

    @JsonCreator
    public PaymentSessionResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }
}
