/*
 * Logs in with an account id and password string plus city id, address lookup and selected city
 * coordinates. These are packed into the body class of the same simple name, hence the fully
 * qualified name, and getCall sends that body through the API's login method.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.LoginResponse;

public class LoginRequest extends BaseNetworkRequest<LoginResponse,
  via.rider.frontend.request.body.LoginRequest> {

  /**
   * Unlike most requests here it takes no Credentials object, and accountId is a String, not a
   * Long.
   */
  public LoginRequest(final String accountId,
                      final String accountPassword,
                      final Long cityId,
                      final AddressLookup addressLookup,
                      final CoordinatePair selectedCityLatLng,
                      final ResponseListener<LoginResponse> responseListener,
                      final ErrorListener errorListener) {
    super(new via.rider.frontend.request.body.LoginRequest(accountId,
        accountPassword, cityId, addressLookup, selectedCityLatLng),
      responseListener, errorListener);
  }

  @NonNull
  @Override
  protected Call<LoginResponse> getCall() {
    return ApiProvider.getInstance().getViaAPI().login(getRequestBody());
  }
}
