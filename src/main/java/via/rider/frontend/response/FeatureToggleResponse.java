/*
 * Carries the server's feature toggles as a raw map from toggle key to JSON value, so each caller
 * must check the value's type itself. The map arrives with the uuid through the Jackson creator.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.Map;

public class FeatureToggleResponse extends ApiResponse {

    private final Map<String,Object> mFeatureToggles;

    @JsonCreator
    public FeatureToggleResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("feature_toggles") Map<String,Object> featureToggles) {
        super(uuid);
        mFeatureToggles = featureToggles;
    }

    @JsonProperty("feature_toggles")
    public Map<String,Object> getFeatureToggles() {
        return mFeatureToggles;
    }
}
