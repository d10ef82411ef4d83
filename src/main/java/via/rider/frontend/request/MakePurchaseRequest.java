/*
 * Makes a purchase for an account. Credentials, account id, quantity, narFulfilmentPreference,
 * address lookup and payment info go into one PurchaseRequest body, and getCall sends it through
 * makePurchase, with the base class handling delivery and retries.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.PurchaseRequest;
import via.rider.frontend.response.PurchaseResponse;

public class MakePurchaseRequest extends BaseNetworkRequest<PurchaseResponse, PurchaseRequest> {

  public MakePurchaseRequest(
      final Credentials credentials,
      final Long accountId,
      final Integer quantity,
      final Boolean narFulfilmentPreference,
      final AddressLookup addressLookup,
      final PaymentInfo paymentInfo,
      final ResponseListener<PurchaseResponse> responseListener,
      final ErrorListener errorListener) {
    super(
        new PurchaseRequest(
            credentials, accountId, quantity, narFulfilmentPreference, addressLookup, paymentInfo),
        responseListener,
        errorListener);
  }

  @NonNull
  @Override
  protected Call<PurchaseResponse> getCall() {
    // A retry set on the base class calls this again, so the same stored purchase body is sent
    // anew.
    return ApiProvider.getInstance().getViaAPI().makePurchase(getRequestBody());
  }
}
