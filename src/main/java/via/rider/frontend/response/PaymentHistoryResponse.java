package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentHistoryResponse extends ApiResponse {

    private final Long mLastEventTs;

    @JsonCreator
    public PaymentHistoryResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("last_event_ts") Long lastEventTs) {
        super(uuid);
        mLastEventTs = lastEventTs;
    }

    @JsonProperty("last_event_ts")
    public Long getLastEventTs() {
        return mLastEventTs;
    }
}
