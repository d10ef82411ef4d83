/*
 * City-scoped body that sets one named feature toggle to on or off. It sends feature_name and
 * feature_state beside the base's credentials, city and client details.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.CityScopedRequest;

public class FeatureToggleStateRequest extends CityScopedRequest {

    private final String mFeatureName;
    /**
     * A primitive boolean, so it can never be null; false means off.
     */
    private final boolean mState;

    @JsonCreator
    public FeatureToggleStateRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("feature_name") String featureName,
            @JsonProperty("feature_state") boolean featureState) {
        super(whosAsking, cityId, clientDetails);
        mFeatureName = featureName;
        mState = featureState;
    }

    @JsonProperty("feature_name")
    public String getFeatureName() {
        return mFeatureName;
    }

    /**
     * The JSON name comes from this annotation, not from the getter name isState.
     */
    @JsonProperty("feature_state")
    public boolean isState() {
        return mState;
    }
}
