/*
 * Represents one ride of a prescheduled series: its own id, the series id and a details object
 * with its time-slot window. Identity rests on the ride id alone. Two instances for the same ride
 * with different details therefore count as equal and collapse to one entry in hash-based
 * collections.
 */
package via.rider.frontend.entity.ride.prescheduled;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrescheduledRide implements Serializable {
    private Long mId;
    private PrescheduledRideDetails mPrescheduledRecurringSeriesRideDetails;
    private Long mSeriesId;

    @JsonCreator
    public PrescheduledRide(@JsonProperty("id") Long id,
                            @JsonProperty("prescheduled_recurring_series_ride_details") PrescheduledRideDetails prescheduledRecurringSeriesRideDetails,
                            @JsonProperty("series_id") Long seriesId) {
        mId = id;
        mPrescheduledRecurringSeriesRideDetails = prescheduledRecurringSeriesRideDetails;
        mSeriesId = seriesId;
    }

    @JsonProperty("id")
    public Long getId() {
        return mId;
    }

    @JsonProperty("prescheduled_recurring_series_ride_details")
    public PrescheduledRideDetails getPrescheduledRecurringSeriesRideDetails() {
        return mPrescheduledRecurringSeriesRideDetails;
    }

    @JsonProperty("series_id")
    public Long getSeriesId() {
        return mSeriesId;
    }

    /**
     * Only mId is compared. For example, two rides with id 7 but different series ids are equal.
     * Two rides whose ids are both null are also equal, since Objects.equals treats two nulls as
     * equal. The instanceof test accepts subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PrescheduledRide)) return false;
        return java.util.Objects.equals(mId, ((PrescheduledRide) o).mId);
    }

    /**
     * Agrees with equals by hashing the same id; a null id hashes to 0.
     */
    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(mId);
    }
}
