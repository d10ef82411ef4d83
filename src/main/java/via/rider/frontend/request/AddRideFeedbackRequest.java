/*
 * Submits rider feedback for a ride. The constructor packs credentials, account id, ride context,
 * rating, free text, answers and address lookup into one RideFeedbackRequest body, and getCall
 * turns that body into a Retrofit call to addRideFeedback. Connectivity checks, retries and
 * listener delivery all come from BaseNetworkRequest.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import java.util.List;

import via.rider.frontend.entity.ride.FeedbackAnswer;

import retrofit2.Call;

import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.ride.RideContext;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request2.RideFeedbackRequest;
import via.rider.frontend.response.RideFeedbackResponse;

public class AddRideFeedbackRequest extends BaseNetworkRequest<RideFeedbackResponse, RideFeedbackRequest> {

  public AddRideFeedbackRequest(
    final Credentials credentials,
    final Long accountId,
    final RideContext rideContext,
    final Integer rating,
    final String feedbackText,
    final List<FeedbackAnswer> answers,
    final AddressLookup addressLookup,
    final ResponseListener<RideFeedbackResponse> responseListener,
    final ErrorListener errorListener) {

    super(new RideFeedbackRequest(credentials, accountId, rideContext, rating, feedbackText, answers, addressLookup), responseListener, errorListener);
  }

  @NonNull
  @Override
  protected Call<RideFeedbackResponse> getCall() {
    // A new Call is built on each invocation, so a retried send gets an unexecuted call that
    // carries the same stored body.
    return ApiProvider.getInstance().getViaAPI().addRideFeedback(getRequestBody());
  }
}
