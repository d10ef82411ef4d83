/*
 * Keeps the opening and closing timestamps of a prescheduled ride's time slots plus the name of
 * the slot method, all nullable, as read from JSON.
 */
package via.rider.frontend.entity.ride.prescheduled;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * When a prescheduled ride may be picked up (seconds) and how its time slots are chosen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrescheduledRideDetails implements Serializable {
    private Long mOpeningTimeSlotsTs;
    /**
     * The closing time has no getter, so this field annotation is what writes it under
     * closing_time_slots_ts. Java callers cannot read it from this class.
     */
    @JsonProperty("closing_time_slots_ts")
    private Long mClosingTimeSlotsTs;
    /**
     * A plain string: whatever value the server sends is kept as is, with no check against a fixed
     * set of methods.
     */
    private String mTimeslotMethod;

    @JsonCreator
    public PrescheduledRideDetails(@JsonProperty("opening_time_slots_ts") Long openingTimeSlotsTs,
                                   @JsonProperty("closing_time_slots_ts") Long closingTimeSlotsTs,
                                   @JsonProperty("timeslot_method") String timeslotMethod) {
        mOpeningTimeSlotsTs = openingTimeSlotsTs;
        mClosingTimeSlotsTs = closingTimeSlotsTs;
        mTimeslotMethod = timeslotMethod;
    }

    @JsonProperty("opening_time_slots_ts")
    public Long getOpeningTimeSlotsTs() {
        return mOpeningTimeSlotsTs;
    }

    @JsonProperty("timeslot_method")
    public String getTimeslotMethod() {
        return mTimeslotMethod;
    }
}
