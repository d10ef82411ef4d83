package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class PrescheduledTimeslotsMethodsResponse extends ApiResponse {

    private final List<String> methods;

    @JsonCreator
    public PrescheduledTimeslotsMethodsResponse(@JsonProperty("uuid") String uuid,
                                                @JsonProperty("timeslot_methods") List<String> methods) {
        super(uuid);
        this.methods = methods;
    }

    /** The ways a prebooked ride can be timed (e.g. by departure or by arrival), in tab order. */
    @JsonProperty("timeslot_methods")
    public List<String> getMethods() {
        return methods;
    }
}
