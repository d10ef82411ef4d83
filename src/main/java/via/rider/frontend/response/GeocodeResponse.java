/*
 * Geocoding result: a status and raw result maps read through the Jackson creator.
 * getAddressEntity turns the first result into an address entity; only the first result is ever
 * read, and later ones are ignored.
 */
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

    /**
     * The first result's address: its formatted line, its first part as the short form, and its
     * position; null without results.
     */
    @SuppressWarnings("unchecked")
    public via.rider.model.AddressEntity getAddressEntity() {
        // A first result without "formatted_address" yields null just as an empty list does, so
        // the toString below never meets null.
        if (mResults == null || mResults.isEmpty() || mResults.get(0).get("formatted_address") == null) {
            return null;
        }
        Map<String, Object> result = mResults.get(0);
        String address = result.get("formatted_address").toString();
        Object geometry = result.get("geometry");
        // geometry.location is optional; when either level is missing or is not a map, the
        // position stays null.
        Object location = geometry instanceof Map ? ((Map<String, Object>) geometry).get("location") : null;
        via.rider.frontend.entity.location.CoordinatePair position = null;
        if (location instanceof Map) {
            Map<String, Object> latLng = (Map<String, Object>) location;
            position = new via.rider.frontend.entity.location.CoordinatePair(((Number) latLng.get("lat")).doubleValue(), ((Number) latLng.get("lng")).doubleValue());
        }
        // The short form is the text before the first comma, trimmed: for "10 Main St,
        // Springfield" it is "10 Main St". Without a comma it is the whole address.
        return new via.rider.model.AddressEntity(address, address.split(",")[0].trim(), address, position);
    }
}
