package via.rider.frontend.request;

import java.util.List;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.response.ShareConfigurationResponse;

/** Reads the named keys of the shared configuration (e.g. the contact e-mail address), under the name the map screen uses. */
public class GetShareConfigurationRequest extends ConfigurationRequest {

    public GetShareConfigurationRequest(Credentials credentials, Long cityId, AddressLookup cityAddressLookup, List<String> keys,
                                        ResponseListener<ShareConfigurationResponse> responseListener,
                                        ErrorListener errorListener) {
        super(credentials, cityId, cityAddressLookup, keys, responseListener, errorListener);
    }
}
