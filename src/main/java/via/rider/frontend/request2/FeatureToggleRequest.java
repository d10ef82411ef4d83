/*
 * Serializes a body that names a feature toggle and a state for it, scoped to a city and caller
 * through CityScopedRequest. Jackson writes the name and state under feature_name and
 * feature_state, and it can rebuild the body from the same keys.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

/**
 * Raw request for a feature toggle
 */
public class FeatureToggleRequest extends CityScopedRequest {

    private String mFeatureToggleName;
    /**
     * This is a primitive, so feature_state is always present in the JSON, and it defaults to
     * false only if the constructor is passed false.
     */
    private boolean mState;

    @JsonCreator
    public FeatureToggleRequest(@JsonProperty("whos_asking") Credentials whosAsking,
                                @JsonProperty("feature_name") String feature,
                                @JsonProperty("feature_state") boolean state,
                                @JsonProperty("city_id") Long cityId,
                                @JsonProperty("client_details") AddressLookup clientDetails) {
        // The superclass order is caller, city, device, which differs from this constructor's
        // parameter order.
        super(whosAsking, cityId, clientDetails);
        mFeatureToggleName = feature;
        mState = state;
    }

    @JsonProperty("feature_name")
    public String getFeatureToggleName() {
        return mFeatureToggleName;
    }

    @JsonProperty("feature_state")
    public boolean isState() {
        return mState;
    }

}
