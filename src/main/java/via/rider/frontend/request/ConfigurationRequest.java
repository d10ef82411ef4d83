/*
 * Loads configuration for a city, narrowed by a list of payment method types, and returns it as
 * ShareConfigurationResponse. The constructor builds a ConfigurationRequestBody, and getCall posts
 * it to getConfiguration.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.List;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.body.ConfigurationRequestBody;
import via.rider.frontend.response.ShareConfigurationResponse;

public class ConfigurationRequest extends BaseNetworkRequest<ShareConfigurationResponse, ConfigurationRequestBody> {

    /**
     * ConfigurationRequestBody takes the lookup before cityId, the reverse of this constructor's
     * order. The two have different types, so a swap would not compile.
     */
    public ConfigurationRequest(Credentials credentials,
                                Long cityId,
                                AddressLookup cityAddressLookup,
                                List<String> paymentMethodTypes,
                                ResponseListener<ShareConfigurationResponse> responseListener,
                                ErrorListener errorListener) {

        super(new ConfigurationRequestBody(credentials,
                cityAddressLookup,
                cityId,
                paymentMethodTypes), responseListener, errorListener);
    }

    /**
     * Returns a new getConfiguration Call built from the stored body.
     */
    @Override
    @NonNull
    protected Call<ShareConfigurationResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getConfiguration(getRequestBody());
    }
}
