/*
 * Binds a place-details reply, made of a GeocodeStatus and the place's result as an untyped map.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Map;
import via.rider.frontend.entity.geocode.GeocodeStatus;

public class PlaceDetailsResponse extends ApiResponse {

    private final GeocodeStatus mStatus;
    /**
     * Jackson fills an untyped map with nested maps, lists, strings, numbers and booleans, so
     * readers must cast each value and check it for null.
     */
    private final Map<String,Object> mResult;

    @JsonCreator
    public PlaceDetailsResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("status") GeocodeStatus status,
            @JsonProperty("result") Map<String,Object> result) {
        super(uuid);
        mStatus = status;
        mResult = result;
    }

    @JsonProperty("status")
    public GeocodeStatus getStatus() {
        return mStatus;
    }

    @JsonProperty("result")
    public Map<String,Object> getResult() {
        return mResult;
    }
}
