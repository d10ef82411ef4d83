/*
 * Holds a start time, an end time and a note. Jackson reads and writes them only through the
 * annotated fields, since the class has no getters. All three are nullable, and the constructor
 * stores the times without any conversion.
 */
package via.rider.frontend.entity.ride.schedule;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupMetadata implements Serializable {
    @JsonProperty("start_time")
    private Long mStartTime;
    @JsonProperty("end_time")
    private Long mEndTime;
    @JsonProperty("note")
    private String mNote;

    @JsonCreator
    public GroupMetadata(@JsonProperty("start_time") Long startTime,
                         @JsonProperty("end_time") Long endTime,
                         @JsonProperty("note") String note) {
        mStartTime = startTime;
        mEndTime = endTime;
        mNote = note;
    }
}
