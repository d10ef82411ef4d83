/*
 * Maps a road-snapping reply: a list of snapped points, each kept as an untyped key-value map, and
 * an error object that holds only its status. Jackson builds both types through their annotated
 * constructors.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Snapped points of a Roads API call, or the error the API answered with.
 */
public class SnapToRoadResponse extends ApiResponse {

    /**
     * Each point is a raw map because no point type is declared, so callers must read its values
     * by key and cast them.
     */
    private final List<Map<String, Object>> mSnappedPoints;
    private final Error mError;

    @JsonCreator
    public SnapToRoadResponse(@JsonProperty("uuid") String uuid,
                              @JsonProperty("snappedPoints") List<Map<String, Object>> snappedPoints,
                              @JsonProperty("error") Error error) {
        super(uuid);
        mSnappedPoints = snappedPoints;
        mError = error;
    }

    @JsonProperty("snappedPoints")
    public List<Map<String, Object>> getSnappedPoints() {
        return mSnappedPoints;
    }

    @JsonProperty("error")
    public Error getError() {
        return mError;
    }

    /**
     * Unknown keys inside the error object are skipped, so only status is read and any extra
     * fields do not break parsing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Error {
        private final String mStatus;

        @JsonCreator
        public Error(@JsonProperty("status") String status) {
            mStatus = status;
        }

        @JsonProperty("status")
        public String getStatus() {
            return mStatus;
        }
    }
}
