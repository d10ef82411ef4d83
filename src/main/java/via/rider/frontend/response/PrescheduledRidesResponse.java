/*
 * Binds a list of the rider's prescheduled recurring series and their rides, plus a pricing
 * message and a time-format message. The Jackson constructor stores all four as given, and each
 * annotated getter returns its field under the same key, so reading and writing JSON use matching
 * names.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledRide;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledSeries;

public class PrescheduledRidesResponse extends ApiResponse {

    /**
     * The series and ride lists are separate. Nothing here links a ride to its series or checks
     * either list for null or duplicates.
     */
    private final List<PrescheduledSeries> mPrescheduledRecurringSeries;
    private final List<PrescheduledRide> mPrescheduledRecurringSeriesRides;
    private final String mPricingMessage;
    private final String mTimeFormatMessage;

    @JsonCreator
    public PrescheduledRidesResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("prescheduled_recurring_series") List<PrescheduledSeries> prescheduledRecurringSeries,
            @JsonProperty("prescheduled_recurring_series_rides") List<PrescheduledRide> prescheduledRecurringSeriesRides,
            @JsonProperty("pricing_message") String pricingMessage,
            @JsonProperty("time_format_message") String timeFormatMessage) {
        super(uuid);
        mPrescheduledRecurringSeries = prescheduledRecurringSeries;
        mPrescheduledRecurringSeriesRides = prescheduledRecurringSeriesRides;
        mPricingMessage = pricingMessage;
        mTimeFormatMessage = timeFormatMessage;
    }

    @JsonProperty("prescheduled_recurring_series")
    public List<PrescheduledSeries> getPrescheduledRecurringSeries() {
        return mPrescheduledRecurringSeries;
    }

    @JsonProperty("prescheduled_recurring_series_rides")
    public List<PrescheduledRide> getPrescheduledRecurringSeriesRides() {
        return mPrescheduledRecurringSeriesRides;
    }

    @JsonProperty("pricing_message")
    public String getPricingMessage() {
        return mPricingMessage;
    }

    /**
     * A missing key leaves this null, so callers showing it need a fallback.
     */
    @JsonProperty("time_format_message")
    public String getTimeFormatMessage() {
        return mTimeFormatMessage;
    }
}
