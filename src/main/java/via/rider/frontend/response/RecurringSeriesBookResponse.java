/*
 * Binds the reply to booking a recurring series of rides. Its Jackson constructor reads nine keys,
 * passes the uuid to ApiResponse and keeps the rest in final fields. Unlike the other responses
 * here, the getters carry no @JsonProperty. Under Jackson's default naming, JSON written from this
 * object therefore takes its keys from the getter names, such as confirmationType, rather than
 * from the snake_case keys it was read from.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.ConfirmationType;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledRide;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledSeries;

/** A booked recurring series: the series, its rides, the first ride's time windows and how it was confirmed. */
public class RecurringSeriesBookResponse extends ApiResponse {

    private final ConfirmationType mConfirmationType;
    private final PrescheduledSeries mPrescheduledRecurringSeries;
    /**
     * Stored as the list given, with no copy, and null when the key is absent. Nothing checks that
     * its rides belong to the series.
     */
    private final List<PrescheduledRide> mPrescheduledRecurringSeriesRides;
    /**
     * Boxed window bounds, each null when its key is absent; unboxing one without a check throws
     * NullPointerException.
     */
    private final Long mPickupStartTimestamp;
    private final Long mPickupEndTimestamp;
    private final Long mDropoffStartTimestamp;
    private final Long mDropoffEndTimestamp;
    private final String mTitle;

    /**
     * The parameters are named series and rides, but the keys come from the annotations, so
     * renaming the parameters changes nothing in the JSON.
     */
    @JsonCreator
    public RecurringSeriesBookResponse(@JsonProperty("uuid") String uuid,
                                       @JsonProperty("confirmation_type") ConfirmationType confirmationType,
                                       @JsonProperty("prescheduled_recurring_series") PrescheduledSeries series,
                                       @JsonProperty("prescheduled_recurring_series_rides") List<PrescheduledRide> rides,
                                       @JsonProperty("pickup_start_timestamp") Long pickupStartTimestamp,
                                       @JsonProperty("pickup_end_timestamp") Long pickupEndTimestamp,
                                       @JsonProperty("dropoff_start_timestamp") Long dropoffStartTimestamp,
                                       @JsonProperty("dropoff_end_timestamp") Long dropoffEndTimestamp,
                                       @JsonProperty("title") String title) {
        super(uuid);
        mConfirmationType = confirmationType;
        mPrescheduledRecurringSeries = series;
        mPrescheduledRecurringSeriesRides = rides;
        mPickupStartTimestamp = pickupStartTimestamp;
        mPickupEndTimestamp = pickupEndTimestamp;
        mDropoffStartTimestamp = dropoffStartTimestamp;
        mDropoffEndTimestamp = dropoffEndTimestamp;
        mTitle = title;
    }

    public ConfirmationType getConfirmationType() { return mConfirmationType; }
    public PrescheduledSeries getPrescheduledRecurringSeries() { return mPrescheduledRecurringSeries; }
    public List<PrescheduledRide> getPrescheduledRecurringSeriesRides() { return mPrescheduledRecurringSeriesRides; }
    public Long getPickupStartTimestamp() { return mPickupStartTimestamp; }
    public Long getPickupEndTimestamp() { return mPickupEndTimestamp; }
    public Long getDropoffStartTimestamp() { return mDropoffStartTimestamp; }
    public Long getDropoffEndTimestamp() { return mDropoffEndTimestamp; }
    public String getTitle() { return mTitle; }
}
