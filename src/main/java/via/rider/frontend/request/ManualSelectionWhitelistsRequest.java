/*
 * Fetches the manual selection whitelists for one configuration id and location type. These are
 * wrapped with credentials, account id and address lookup in a ManualSelectionRequest, which
 * getCall sends through getManualSelectionWhitelists.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.location.LocationType;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.ManualSelectionRequest;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;

public class ManualSelectionWhitelistsRequest extends
  BaseNetworkRequest<ManualSelectionWhitelistsResponse, ManualSelectionRequest> {

  public ManualSelectionWhitelistsRequest(final Credentials credentials,
                                          final int configurationId,
                                          final Long accountId,
                                          final AddressLookup addressLookup,
                                          final LocationType locationType,
                                          final ResponseListener<ManualSelectionWhitelistsResponse> responseListener,
                                          final ErrorListener errorListener) {
    // The body constructor takes its arguments in a different order from this one: credentials,
    // address lookup, configuration id, location type, account id. Keep this mapping when adding
    // or moving parameters.
    super(new ManualSelectionRequest(credentials, addressLookup, configurationId, locationType, accountId),
      responseListener, errorListener);
  }

  @NonNull
  @Override
  protected Call<ManualSelectionWhitelistsResponse> getCall() {
    // Each call produces a new Call, so resends never reuse an executed one.
    return ApiProvider.getInstance().getViaAPI().getManualSelectionWhitelists(getRequestBody());
  }
}
