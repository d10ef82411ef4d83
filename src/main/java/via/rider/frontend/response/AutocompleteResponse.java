/*
 * Carries a GeocodeStatus and a list of PlacePrediction entries for an autocomplete lookup, plus
 * ApiResponse's uuid. Both are set once through the Jackson constructor.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import via.rider.frontend.entity.geocode.GeocodeStatus;
import via.rider.frontend.entity.places.PlacePrediction;

public class AutocompleteResponse extends ApiResponse {

    private final GeocodeStatus mStatus;
    /**
     * Named as an address list, but it is filled from the predictions key and typed
     * List<PlacePrediction>; the getter writes it back under predictions.
     */
    private final List<PlacePrediction> mGeocodedAddressList;

    @JsonCreator
    public AutocompleteResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("status") GeocodeStatus status,
            @JsonProperty("predictions") List<PlacePrediction> predictions) {
        super(uuid);
        mStatus = status;
        mGeocodedAddressList = predictions;
    }

    @JsonProperty("status")
    public GeocodeStatus getStatus() {
        return mStatus;
    }

    @JsonProperty("predictions")
    public List<PlacePrediction> getGeocodedAddressList() {
        return mGeocodedAddressList;
    }
}
