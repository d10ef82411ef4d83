/*
 * Fetches one page of payment history. Credentials, tolerance percent, page number, city time and
 * address lookup go into the body class of the same simple name, written fully qualified, and
 * getCall sends it through getPaymentHistory.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.response.PaymentHistoryResponse;

public class PaymentHistoryRequest extends
  BaseNetworkRequest<PaymentHistoryResponse, via.rider.frontend.request.body.PaymentHistoryRequest> {

  public PaymentHistoryRequest(final Credentials credentials,
                               double tolerancePercent,
                               int pageNumber,
                               final Long cityTime,
                               final AddressLookup addressLookup,
                               final ResponseListener<PaymentHistoryResponse> responseListener,
                               final ErrorListener errorListener) {
    // The body takes address lookup second, before tolerance, page and city time, unlike this
    // constructor's order; pageNumber and tolerancePercent are primitives and cannot be null.
    super(new via.rider.frontend.request.body.PaymentHistoryRequest(credentials, addressLookup, tolerancePercent, pageNumber, cityTime), responseListener, errorListener);
  }

  @NonNull
  @Override
  protected Call<PaymentHistoryResponse> getCall() {
    return ApiProvider.getInstance().getViaAPI().getPaymentHistory(getRequestBody());
  }
}
