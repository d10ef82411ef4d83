/*
 * Carries one flag saying whether the passenger count may be changed, read through the Jackson
 * constructor.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PassengerCountChangeInfo implements Serializable {
    /**
     * Primitive, so under Jackson's default settings a missing key gives false rather than null.
     */
    private boolean mPassengerCountChangeEnabled;

    @JsonCreator
    public PassengerCountChangeInfo(@JsonProperty("passenger_count_change_enabled") boolean passengerCountChangeEnabled) {
        mPassengerCountChangeEnabled = passengerCountChangeEnabled;
    }

    @JsonProperty("passenger_count_change_enabled")
    public boolean isPassengerCountChangeEnabled() {
        return mPassengerCountChangeEnabled;
    }
}
