package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PassengerCountUpdateResponse extends ApiResponse {

    private final boolean mSuccess;
    private final int mNewCount;

    @JsonCreator
    public PassengerCountUpdateResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("success") boolean success,
            @JsonProperty("new_count") int newCount) {
        super(uuid);
        mSuccess = success;
        mNewCount = newCount;
    }

    @JsonProperty("success")
    public boolean isSuccess() {
        return mSuccess;
    }

    @JsonProperty("new_count")
    public int getNewCount() {
        return mNewCount;
    }
}
