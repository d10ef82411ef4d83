/*
 * Wraps the list of help options offered during a trip, read from the "actions" array in its JSON
 * order. A missing key gives a null list, not an empty one, so callers that iterate must check for
 * null.
 */
package via.rider.frontend.entity.support;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import java.util.List;
import via.rider.frontend.entity.support.actions.TripSupportAction;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TripSupport implements Serializable {
    @JsonProperty("actions")
    private List<TripSupportAction> mActions;

    @JsonCreator
    public TripSupport(@JsonProperty("actions") List<TripSupportAction> actions) {
        mActions = actions;
    }

    public List<TripSupportAction> getActions() {
        return mActions;
    }
}
