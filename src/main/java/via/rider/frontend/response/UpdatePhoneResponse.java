package via.rider.frontend.response;

import via.rider.frontend.entity.announcement.EmailVerificationAnnouncement;

import com.fasterxml.jackson.annotation.JsonCreator;
import via.rider.frontend.entity.wav.WavInfo;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.rider.PhoneUpdateRequest;

public class UpdatePhoneResponse extends ApiResponse {

    private final PhoneUpdateRequest mRiderProfile;
    private final String mMessage;

    @JsonCreator
    public UpdatePhoneResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("rider_profile") PhoneUpdateRequest riderProfile,
            @JsonProperty("message") String message) {
        super(uuid);
        mRiderProfile = riderProfile;
        mMessage = message;
    }

    @JsonProperty("rider_profile")
    public PhoneUpdateRequest getRiderProfile() {
        return mRiderProfile;
    }

    @JsonProperty("message")
    public String getMessage() {
        return mMessage;
    }

    @JsonProperty("wav_info")
    private WavInfo mWavInfo;

    /** The rider's WAV service after the update; null where the city offers none. */
    public WavInfo getWavInfo() {
        return mWavInfo;
    }

    @JsonProperty("announcement")
    private EmailVerificationAnnouncement mAnnouncement;

    /** What the rider is told about the change (e.g. to verify a new email); null for nothing. */
    public EmailVerificationAnnouncement getAnnouncement() {
        return mAnnouncement;
    }
}
