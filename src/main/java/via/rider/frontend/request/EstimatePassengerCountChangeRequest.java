/*
 * Asks the API for an estimate of changing a ride's passenger count. The constructor wraps the
 * count, ride id, credentials, account id and address lookup in an EstimatePassengerCountRequest,
 * and getCall passes it to estimatePassengerCountChange.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.EstimatePassengerCountRequest;
import via.rider.frontend.response.PassengerCountEstimateResponse;

public class EstimatePassengerCountChangeRequest extends
    BaseNetworkRequest<PassengerCountEstimateResponse, EstimatePassengerCountRequest> {

  public EstimatePassengerCountChangeRequest(int passengerCount,
      Long rideId,
      Credentials credentials,
      Long accountId,
      AddressLookup addressLookup,
      final ResponseListener<PassengerCountEstimateResponse> responseListener,
      final ErrorListener errorListener) {

    // Arguments are passed through in the constructor's own order; the count is an int, so it can
    // never be null.
    super(
        new EstimatePassengerCountRequest(passengerCount, rideId, credentials, accountId,
            addressLookup),
        responseListener, errorListener);
  }

  @NonNull
  @Override
  protected Call<PassengerCountEstimateResponse> getCall() {
    return ApiProvider.getInstance().getViaAPI().estimatePassengerCountChange(getRequestBody());
  }
}
