/*
 * Binds the reply to a passenger-count update: whether it succeeded, the resulting count, whether
 * the ride can take it, and an announcement. Success and count arrive through the Jackson
 * constructor. The other two are set on their fields by reflection after construction, so they
 * stay false and null until then, or for good when their keys are missing.
 */
package via.rider.frontend.response;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;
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

    @JsonProperty("possible")
    private boolean mPossible;
    @JsonProperty("announcement")
    private EmailVerificationAnnouncement mAnnouncement;

    /** Whether the ride can take the new count at all (otherwise it has to be booked again). */
    public boolean isPossible() {
        return mPossible;
    }

    public EmailVerificationAnnouncement getAnnouncement() {
        return mAnnouncement;
    }
}
