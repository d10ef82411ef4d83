/*
 * Resolves the city for a coordinate pair. The location, tenant id, lookup and credentials go into
 * a LocationRequest body, and getCall sends it to getCity for a CityResponse.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.request2.LocationRequest;
import via.rider.frontend.response.CityResponse;

public class CityRequest extends BaseNetworkRequest<CityResponse, LocationRequest> {

    /**
     * Credentials come last here, unlike most constructors in this package, and LocationRequest
     * receives them last as well. The tenant id fills the slot that city-scoped requests use for a
     * city id.
     */
    public CityRequest(CoordinatePair location,
                       Long tenantId,
                       AddressLookup cityAddressLookup,
                       Credentials credentials,
                       ResponseListener<CityResponse> responseListener,
                       ErrorListener errorListener) {
        super(new LocationRequest(location, tenantId, cityAddressLookup, credentials), responseListener, errorListener);
    }

    /**
     * Builds a new getCity Call from the stored LocationRequest on each invocation.
     */
    @Override
    @NonNull
    protected Call<CityResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getCity(getRequestBody());
    }
}
