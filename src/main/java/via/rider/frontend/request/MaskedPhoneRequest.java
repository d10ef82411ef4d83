/*
 * Requests a masked phone number for a city. Credentials, city id and address lookup form a
 * CityScopedRequest body, and getCall sends it through getMaskedPhone.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.CityScopedRequest;
import via.rider.frontend.response.MaskedPhoneResponse;

public class MaskedPhoneRequest extends BaseNetworkRequest<MaskedPhoneResponse, CityScopedRequest> {

  public MaskedPhoneRequest(final Credentials credentials, final Long cityId, final AddressLookup addressLookup,
                            final ResponseListener<MaskedPhoneResponse> responseListener,
                            final ErrorListener errorListener) {
    super(new CityScopedRequest(credentials, cityId, addressLookup), responseListener, errorListener);
  }


  @Override
  protected @NonNull Call<MaskedPhoneResponse> getCall() {
    // Called anew on every send and retry, so each attempt gets an unexecuted Call.
    return ApiProvider.getInstance().getViaAPI().getMaskedPhone(getRequestBody());
  }
}
