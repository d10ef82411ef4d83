/*
 * Fetches feature toggles: the constructor turns the ConfigFeature into its name and builds a body
 * with the credentials and city, and getCall sends it to the featureToggle endpoint.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.ConfigFeature;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.response.FeatureToggleResponse;

/**
 * Fetches the feature toggles of the city, naming the feature the caller asks about.
 */
public class FeatureToggleRequest extends BaseNetworkRequest<FeatureToggleResponse, via.rider.frontend.request2.FeatureToggleRequest> {

    /**
     * feature must not be null: feature.getName() runs while the super arguments are evaluated, so
     * a null feature throws NullPointerException before any body exists.
     */
    public FeatureToggleRequest(Credentials credentials,
                                Long cityId,
                                AddressLookup cityAddressLookup,
                                ConfigFeature feature,
                                ResponseListener<FeatureToggleResponse> responseListener,
                                ErrorListener errorListener) {
        // The third body argument is the constant true for every request built here; callers
        // cannot change it.
        super(new via.rider.frontend.request2.FeatureToggleRequest(credentials, feature.getName(), true, cityId, cityAddressLookup),
                responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<FeatureToggleResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().featureToggle(getRequestBody());
    }
}
