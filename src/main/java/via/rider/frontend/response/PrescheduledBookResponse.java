/*
 * Binds the reply to booking a prescheduled ride. The Jackson constructor takes thirteen keys,
 * passes the uuid to ApiResponse and stores the rest in final fields. The annotated getters return
 * those fields unchanged, so the same keys are used whether the object is read or written as JSON.
 * The reply may hold a single proposal, a recurring series with its rides, the pickup and dropoff
 * windows, and the texts shown to the rider; nothing checks which of them are present.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.ArrayList;
import via.rider.frontend.entity.proposal.Proposal;
import via.rider.frontend.entity.ride.ConfirmationType;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledRide;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledSeries;

public class PrescheduledBookResponse extends ApiResponse {

    private final Proposal mProposal;
    private final ConfirmationType mConfirmationType;
    private final PrescheduledSeries mPrescheduledRecurringSeries;
    /**
     * A concrete ArrayList, returned as the same instance, so a caller that changes it changes it
     * for every holder of this response.
     */
    private final ArrayList<PrescheduledRide> mPrescheduledRecurringSeriesRides;
    /**
     * The four window bounds are boxed Longs, each null when its key is absent, and unboxing one
     * without a check throws NullPointerException. Nothing checks that a start is at or before its
     * end.
     */
    private final Long mPickupStartTimestamp;
    private final Long mPickupEndTimestamp;
    private final Long mDropoffStartTimestamp;
    private final Long mDropoffEndTimestamp;
    private final String mTitle;
    private final String mResponseMessage;
    private final String mPricingMessage;
    private final String mResponseButtonText;

    @JsonCreator
    public PrescheduledBookResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("proposal") Proposal proposal,
            @JsonProperty("confirmation_type") ConfirmationType confirmationType,
            @JsonProperty("prescheduled_recurring_series") PrescheduledSeries prescheduledRecurringSeries,
            @JsonProperty("prescheduled_recurring_series_rides") ArrayList<PrescheduledRide> prescheduledRecurringSeriesRides,
            @JsonProperty("pickup_start_timestamp") Long pickupStartTimestamp,
            @JsonProperty("pickup_end_timestamp") Long pickupEndTimestamp,
            @JsonProperty("dropoff_start_timestamp") Long dropoffStartTimestamp,
            @JsonProperty("dropoff_end_timestamp") Long dropoffEndTimestamp,
            @JsonProperty("title") String title,
            @JsonProperty("response_message") String responseMessage,
            @JsonProperty("pricing_message") String pricingMessage,
            @JsonProperty("response_button_text") String responseButtonText) {
        // Every argument is stored as given, with no defaults and no copies; a missing key leaves
        // its field null.
        super(uuid);
        mProposal = proposal;
        mConfirmationType = confirmationType;
        mPrescheduledRecurringSeries = prescheduledRecurringSeries;
        mPrescheduledRecurringSeriesRides = prescheduledRecurringSeriesRides;
        mPickupStartTimestamp = pickupStartTimestamp;
        mPickupEndTimestamp = pickupEndTimestamp;
        mDropoffStartTimestamp = dropoffStartTimestamp;
        mDropoffEndTimestamp = dropoffEndTimestamp;
        mTitle = title;
        mResponseMessage = responseMessage;
        mPricingMessage = pricingMessage;
        mResponseButtonText = responseButtonText;
    }

    @JsonProperty("proposal")
    public Proposal getProposal() {
        return mProposal;
    }

    /**
     * Jackson binds ConfirmationType from its JSON value, and an absent key gives null.
     */
    @JsonProperty("confirmation_type")
    public ConfirmationType getConfirmationType() {
        return mConfirmationType;
    }

    @JsonProperty("prescheduled_recurring_series")
    public PrescheduledSeries getPrescheduledRecurringSeries() {
        return mPrescheduledRecurringSeries;
    }

    @JsonProperty("prescheduled_recurring_series_rides")
    public ArrayList<PrescheduledRide> getPrescheduledRecurringSeriesRides() {
        return mPrescheduledRecurringSeriesRides;
    }

    @JsonProperty("pickup_start_timestamp")
    public Long getPickupStartTimestamp() {
        return mPickupStartTimestamp;
    }

    @JsonProperty("pickup_end_timestamp")
    public Long getPickupEndTimestamp() {
        return mPickupEndTimestamp;
    }

    @JsonProperty("dropoff_start_timestamp")
    public Long getDropoffStartTimestamp() {
        return mDropoffStartTimestamp;
    }

    @JsonProperty("dropoff_end_timestamp")
    public Long getDropoffEndTimestamp() {
        return mDropoffEndTimestamp;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    /**
     * Returned exactly as received; this class neither formats nor defaults the text.
     */
    @JsonProperty("response_message")
    public String getResponseMessage() {
        return mResponseMessage;
    }

    @JsonProperty("pricing_message")
    public String getPricingMessage() {
        return mPricingMessage;
    }

    @JsonProperty("response_button_text")
    public String getResponseButtonText() {
        return mResponseButtonText;
    }
}
