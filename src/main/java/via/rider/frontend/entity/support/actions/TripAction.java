/*
 * Wraps the "trip_action_parameters" object. SupportAction and TripSupportAction both hold one, so
 * they share one shape for what an action does during a trip. The parameters are null when the key
 * is absent.
 */
package via.rider.frontend.entity.support.actions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TripAction implements Serializable {
    private TripActionParameters mTripActionParameters;

    @JsonCreator
    public TripAction(@JsonProperty("trip_action_parameters") TripActionParameters tripActionParameters) {
        mTripActionParameters = tripActionParameters;
    }

    @JsonProperty("trip_action_parameters")
    public TripActionParameters getTripActionParameters() {
        return mTripActionParameters;
    }
}
