/*
 * Holds a line name and departure time, read once through the Jackson constructor. Both fields are
 * final, and the getters only return them.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/** A public transport proposal's leg: the line to take and when it leaves (seconds). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PublicTransportInfo implements Serializable {
    private final String mLineName;
    /**
     * Boxed, so a missing departure_time stays null; callers must check before unboxing or doing
     * time arithmetic.
     */
    private final Long mDepartureTime;

    @JsonCreator
    public PublicTransportInfo(@JsonProperty("line_name") String lineName,
                               @JsonProperty("departure_time") Long departureTime) {
        mLineName = lineName;
        mDepartureTime = departureTime;
    }

    public String getLineName() {
        return mLineName;
    }

    public Long getDepartureTime() {
        return mDepartureTime;
    }
}
