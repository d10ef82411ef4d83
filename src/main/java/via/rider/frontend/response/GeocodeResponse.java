package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Map;
import via.rider.frontend.entity.geocode.GeocodeStatus;

public class GeocodeResponse extends ApiResponse {

    private final GeocodeStatus mStatus;
    private final List<Map<String,Object>> mResults;

    @JsonCreator
    public GeocodeResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("status") GeocodeStatus status,
            @JsonProperty("results") List<Map<String,Object>> results) {
        super(uuid);
        mStatus = status;
        mResults = results;
    }

    @JsonProperty("status")
    public GeocodeStatus getStatus() {
        return mStatus;
    }

    @JsonProperty("results")
    public List<Map<String,Object>> getResults() {
        return mResults;
    }
}
