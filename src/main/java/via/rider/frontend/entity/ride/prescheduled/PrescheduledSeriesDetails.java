/*
 * Holds the origin and destination of a prescheduled series and whether it is a single ride. Each
 * value is read from and written to JSON under the same key through the constructor and getters.
 */
package via.rider.frontend.entity.ride.prescheduled;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PrescheduledSeriesDetails implements Serializable {
    private SeriesLocation mOrigin;
    private SeriesLocation mDestination;
    private boolean mSingleRide;

    /**
     * Origin and destination stay null when their keys are missing. A missing is_single_ride
     * yields false, so an absent key cannot be told apart from an explicit false.
     */
    @JsonCreator
    public PrescheduledSeriesDetails(@JsonProperty("origin") SeriesLocation origin,
                                     @JsonProperty("destination") SeriesLocation destination,
                                     @JsonProperty("is_single_ride") boolean singleRide) {
        mOrigin = origin;
        mDestination = destination;
        mSingleRide = singleRide;
    }

    @JsonProperty("origin")
    public SeriesLocation getOrigin() {
        return mOrigin;
    }

    @JsonProperty("destination")
    public SeriesLocation getDestination() {
        return mDestination;
    }

    @JsonProperty("is_single_ride")
    public boolean isSingleRide() {
        return mSingleRide;
    }
}
