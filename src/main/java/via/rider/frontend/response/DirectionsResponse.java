/*
 * Result of a directions lookup: a status value plus the routes as raw JSON maps rather than typed
 * objects, so callers read route fields by key. Both come through the Jackson creator next to the
 * uuid.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import java.util.Map;
import via.rider.frontend.entity.geocode.GeocodeStatus;

public class DirectionsResponse extends ApiResponse {

    private final GeocodeStatus mStatus;
    /**
     * Each route is an untyped map from JSON keys to nested maps, lists or scalar values.
     */
    private final List<Map<String,Object>> mRoutes;

    @JsonCreator
    public DirectionsResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("status") GeocodeStatus status,
            @JsonProperty("routes") List<Map<String,Object>> routes) {
        super(uuid);
        mStatus = status;
        mRoutes = routes;
    }

    @JsonProperty("status")
    public GeocodeStatus getStatus() {
        return mStatus;
    }

    @JsonProperty("routes")
    public List<Map<String,Object>> getRoutes() {
        return mRoutes;
    }
}
