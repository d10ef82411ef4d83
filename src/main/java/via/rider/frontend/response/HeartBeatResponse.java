/*
 * Periodic heartbeat reply describing the rider's current state. It holds the active ride's
 * details, a pending ride status, messages about long waits or missing drivers, a feedback ride
 * value, passenger count change details, trip support, a newsfeed config, the ride supplier, the
 * number of prescheduled rides and the boarding pass. Jackson fills every field through the
 * creator, and all fields are final, so none can change after construction. Each part is optional:
 * object-typed fields are null when their key is missing, and the numeric values are boxed so that
 * absence stays distinguishable from zero.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.ride.BoardingPass;
import via.rider.frontend.entity.ride.PassengerCountChangeInfo;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.TaboolaNewsfeedConfig;
import via.rider.frontend.entity.support.TripSupport;

public class HeartBeatResponse extends ApiResponse {

    /**
     * Null when the reply carries no current ride details.
     */
    private final RideDetails mCurrentRideDetails;
    private final RideStatus mPendingRideStatus;
    /**
     * Text from "long_eta_diss_msg"; null when absent.
     */
    private final String mLongEtaDissMsg;
    /**
     * A Long from "feedback_ride", boxed so that a missing key gives null rather than 0.
     */
    private final Long mFeedbackRide;
    private final PassengerCountChangeInfo mPassengerCountChangeInfo;
    private final TripSupport mTripSupport;
    private final TaboolaNewsfeedConfig mTaboolaNewsfeedConfig;
    private final RideSupplier mRideSupplier;
    /**
     * Boxed so that a missing "prescheduled_rides_count" gives null, while an explicit 0 stays 0.
     */
    private final Integer mPrescheduledRidesCount;
    /**
     * Text from "no_available_driver_message"; null when the server sends none.
     */
    private final String mNoAvailableDriverMessage;
    private final BoardingPass mBoardingPass;

    /**
     * Jackson matches values to parameters by the annotated key names, not by position. Reordering
     * the parameters is therefore harmless, as long as each annotation stays with the parameter
     * that feeds the right field.
     */
    @JsonCreator
    public HeartBeatResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("current_ride_details") RideDetails currentRideDetails,
            @JsonProperty("pending_ride_status") RideStatus pendingRideStatus,
            @JsonProperty("long_eta_diss_msg") String longEtaDissMsg,
            @JsonProperty("feedback_ride") Long feedbackRide,
            @JsonProperty("passenger_count_change_info") PassengerCountChangeInfo passengerCountChangeInfo,
            @JsonProperty("trip_support") TripSupport tripSupport,
            @JsonProperty("taboola_newsfeed_config") TaboolaNewsfeedConfig taboolaNewsfeedConfig,
            @JsonProperty("ride_supplier") RideSupplier rideSupplier,
            @JsonProperty("prescheduled_rides_count") Integer prescheduledRidesCount,
            @JsonProperty("no_available_driver_message") String noAvailableDriverMessage,
            @JsonProperty("boarding_pass") BoardingPass boardingPass) {
        super(uuid);
        mCurrentRideDetails = currentRideDetails;
        mPendingRideStatus = pendingRideStatus;
        mLongEtaDissMsg = longEtaDissMsg;
        mFeedbackRide = feedbackRide;
        mPassengerCountChangeInfo = passengerCountChangeInfo;
        mTripSupport = tripSupport;
        mTaboolaNewsfeedConfig = taboolaNewsfeedConfig;
        mRideSupplier = rideSupplier;
        mPrescheduledRidesCount = prescheduledRidesCount;
        mNoAvailableDriverMessage = noAvailableDriverMessage;
        mBoardingPass = boardingPass;
    }

    @JsonProperty("current_ride_details")
    public RideDetails getCurrentRideDetails() {
        return mCurrentRideDetails;
    }

    @JsonProperty("pending_ride_status")
    public RideStatus getPendingRideStatus() {
        return mPendingRideStatus;
    }

    @JsonProperty("long_eta_diss_msg")
    public String getLongEtaDissMsg() {
        return mLongEtaDissMsg;
    }

    @JsonProperty("feedback_ride")
    public Long getFeedbackRide() {
        return mFeedbackRide;
    }

    @JsonProperty("passenger_count_change_info")
    public PassengerCountChangeInfo getPassengerCountChangeInfo() {
        return mPassengerCountChangeInfo;
    }

    @JsonProperty("trip_support")
    public TripSupport getTripSupport() {
        return mTripSupport;
    }

    @JsonProperty("taboola_newsfeed_config")
    public TaboolaNewsfeedConfig getTaboolaNewsfeedConfig() {
        return mTaboolaNewsfeedConfig;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return mRideSupplier;
    }

    @JsonProperty("prescheduled_rides_count")
    public Integer getPrescheduledRidesCount() {
        return mPrescheduledRidesCount;
    }

    @JsonProperty("no_available_driver_message")
    public String getNoAvailableDriverMessage() {
        return mNoAvailableDriverMessage;
    }

    /** The boarding pass of the current ride; null while the ride has none. */
    @JsonProperty("boarding_pass")
    public BoardingPass getBoardingPass() {
        return mBoardingPass;
    }
}
