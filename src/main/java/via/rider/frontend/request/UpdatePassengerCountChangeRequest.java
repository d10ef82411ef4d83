/*
 * Updates a ride's passenger count from an old to a new value. Both counts, the ride id,
 * credentials, account id and address lookup go into a PassengerCountUpdateRequestBody, and
 * getCall sends it through updatePassengerCountChange.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.PassengerCountUpdateRequestBody;
import via.rider.frontend.response.PassengerCountUpdateResponse;

public class UpdatePassengerCountChangeRequest extends
    BaseNetworkRequest<PassengerCountUpdateResponse, PassengerCountUpdateRequestBody> {

  public UpdatePassengerCountChangeRequest(int oldPassengerCount,
      int newPassengerCount,
      Long rideId,
      Credentials credentials,
      Long accountId,
      AddressLookup addressLookup,
      final ResponseListener<PassengerCountUpdateResponse> responseListener,
      final ErrorListener errorListener) {

    // The old and new counts are both ints passed in order, so swapping them here would send the
    // reverse change without any error.
    super(
        new PassengerCountUpdateRequestBody(oldPassengerCount, newPassengerCount, rideId,
            credentials,
            accountId, addressLookup),
        responseListener, errorListener);
  }

  @NonNull
  @Override
  protected Call<PassengerCountUpdateResponse> getCall() {
    return ApiProvider.getInstance().getViaAPI().updatePassengerCountChange(getRequestBody());
  }
}
