/*
 * Holds a start and an end instant in epoch milliseconds, which Jackson builds from a JSON
 * object's "start" and "end" fields and writes back under the same names; unknown fields are
 * skipped and no order between the two is checked.
 */
package via.rider.data.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * A time window, in milliseconds since the epoch.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DateRange implements Serializable {
    private long mStart;
    private long mEnd;

    @JsonCreator
    public DateRange(@JsonProperty("start") long start,
                     @JsonProperty("end") long end) {
        mStart = start;
        mEnd = end;
    }

    @JsonProperty("start")
    public long getStart() {
        return mStart;
    }

    @JsonProperty("end")
    public long getEnd() {
        return mEnd;
    }
}
