/*
 * Represents a prescheduled series: its id, its origin and destination details, and how many rides
 * it holds. Like PrescheduledRide, it bases equals and hashCode on the id alone.
 */
package via.rider.frontend.entity.ride.prescheduled;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrescheduledSeries implements Serializable {
    /**
     * This annotated field and the unannotated getId both map to id, so Jackson treats them as one
     * property.
     */
    @JsonProperty("id")
    private Long mId;
    private PrescheduledSeriesDetails mPrescheduledRecurringSeriesDetails;
    private int mRidesNumber;

    /**
     * A missing rides_number becomes 0, because the parameter is a primitive int.
     */
    @JsonCreator
    public PrescheduledSeries(@JsonProperty("id") Long id,
                              @JsonProperty("prescheduled_recurring_series_details") PrescheduledSeriesDetails prescheduledRecurringSeriesDetails,
                              @JsonProperty("rides_number") int ridesNumber) {
        mId = id;
        mPrescheduledRecurringSeriesDetails = prescheduledRecurringSeriesDetails;
        mRidesNumber = ridesNumber;
    }

    public Long getId() {
        return mId;
    }

    @JsonProperty("prescheduled_recurring_series_details")
    public PrescheduledSeriesDetails getPrescheduledRecurringSeriesDetails() {
        return mPrescheduledRecurringSeriesDetails;
    }

    @JsonProperty("rides_number")
    public int getRidesNumber() {
        return mRidesNumber;
    }

    /**
     * Only mId is compared: a series with id 3 and 5 rides equals a series with id 3 and 0 rides.
     * Two series with null ids are also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PrescheduledSeries)) return false;
        return java.util.Objects.equals(mId, ((PrescheduledSeries) o).mId);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(mId);
    }
}
