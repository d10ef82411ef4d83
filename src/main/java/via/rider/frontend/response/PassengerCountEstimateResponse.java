package via.rider.frontend.response;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class PassengerCountEstimateResponse extends ApiResponse {

    @JsonCreator
    public PassengerCountEstimateResponse(@JsonProperty("uuid") String uuid) {
        super(uuid);
    }

    @JsonProperty("success")
    private boolean mSuccess;
    @JsonProperty("announcement")
    private EmailVerificationAnnouncement mAnnouncement;

    /** Whether the new passenger count can be taken as asked. */
    public boolean isSuccess() {
        return mSuccess;
    }

    /** What the rider is told before the change (its price, or why it cannot be done); null when nothing. */
    public EmailVerificationAnnouncement getAnnouncement() {
        return mAnnouncement;
    }
}
