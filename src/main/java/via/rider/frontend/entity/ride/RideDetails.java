/*
 * Jackson builds this from seven keys through the constructor. The nested RideInfo carries route,
 * van, driver and price, while this level adds the status and per-ride display flags and texts.
 * Every getter is annotated with the same key, so writing it back keeps the names.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * The rider's current ride: its id, status and details.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RideDetails implements Serializable {
    /**
     * Boxed, so a missing ride_id or ride_status stays null. RideStatus maps by constant name, and
     * under Jackson's defaults an unknown value fails the read.
     */
    private Long mRideId;
    private RideStatus mRideStatus;
    private RideInfo mRideInfo;
    private String mNoShowMessage;
    /**
     * Under Jackson's defaults, a missing show_masked_phone reads as false and a missing
     * van_is_here_notification_ts reads as 0, so a 0 stamp cannot be told apart from an absent
     * one.
     */
    private boolean mShowMaskedPhone;
    private long mVanIsHereNotificationTs;
    private String mEndRideFeedbackMessage;

    @JsonCreator
    public RideDetails(@JsonProperty("ride_id") Long rideId,
                       @JsonProperty("ride_status") RideStatus rideStatus,
                       @JsonProperty("ride_info") RideInfo rideInfo,
                       @JsonProperty("no_show_message") String noShowMessage,
                       @JsonProperty("show_masked_phone") boolean showMaskedPhone,
                       @JsonProperty("van_is_here_notification_ts") long vanIsHereNotificationTs,
                       @JsonProperty("end_ride_feedback_message") String endRideFeedbackMessage) {
        mRideId = rideId;
        mRideStatus = rideStatus;
        mRideInfo = rideInfo;
        mNoShowMessage = noShowMessage;
        mShowMaskedPhone = showMaskedPhone;
        mVanIsHereNotificationTs = vanIsHereNotificationTs;
        mEndRideFeedbackMessage = endRideFeedbackMessage;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return mRideId;
    }

    @JsonProperty("ride_status")
    public RideStatus getRideStatus() {
        return mRideStatus;
    }

    @JsonProperty("ride_info")
    public RideInfo getRideInfo() {
        return mRideInfo;
    }

    @JsonProperty("no_show_message")
    public String getNoShowMessage() {
        return mNoShowMessage;
    }

    @JsonProperty("show_masked_phone")
    public boolean isShowMaskedPhone() {
        return mShowMaskedPhone;
    }

    @JsonProperty("van_is_here_notification_ts")
    public long getVanIsHereNotificationTs() {
        return mVanIsHereNotificationTs;
    }

    @JsonProperty("end_ride_feedback_message")
    public String getEndRideFeedbackMessage() {
        return mEndRideFeedbackMessage;
    }
}
