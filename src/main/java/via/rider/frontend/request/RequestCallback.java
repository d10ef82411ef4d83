/*
 * Receives the outcome of one enqueued attempt and hands it back to the owning BaseNetworkRequest,
 * doing nothing once the owner reports cancellation. A successful response reaches the response
 * listener, and an HTTP error is parsed, delivered and logged. A transport failure is logged,
 * optionally timeout-tested and passed to the owner's retry handling, which either schedules a
 * delayed resend, with no notification yet, or delivers the final error.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import via.rider.ViaRiderApplication;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.CallState;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.ApiErrorParser;
import via.rider.frontend.response.ApiResponse;
import via.rider.repository.ABTestingRepository;

class RequestCallback implements Callback {

  final boolean resultInUiThread;
  final BaseNetworkRequest owner;
  final Call call;
  final long sentTs;

  RequestCallback(BaseNetworkRequest owner, boolean resultInUiThread, Call call, long sentTs) {
    this.owner = owner;
    this.resultInUiThread = resultInUiThread;
    this.call = call;
    this.sentTs = sentTs;
  }

  @Override
  public void onFailure(@NonNull Call call, @NonNull Throwable t) {

    BaseNetworkRequest.LOGGER.debug(
      "NetworkRequest: " + call.request().url() + " failed. Request #" + hashCode() + "; isCancelled() = " + owner.isCancelled(),
      t);

    // Logging comes before retry handling, so the error event carries the attempt count of the
    // call that failed.
    if (!owner.isCancelled()) {

      if (owner.mFailureInvestigation != null) {
        BaseNetworkRequest.LOGGER.warning(owner.mFailureInvestigation.toString());
      }

      CallState callState = ApiProvider.getInstance().getLastStateForCall(this.call);
      owner.logGenericError(this.call, callState, t, this.sentTs);

      boolean monitorTimeouts = new ABTestingRepository(ViaRiderApplication.getInstance()).isABBooleanEnabled("monitor_timeouts");
      if (monitorTimeouts) {
        owner.monitorTimeouts(call, t);
      }

      // notify
      owner.handleRetryPolicy(call, t, resultInUiThread);
    }
  }

  @Override
  public void onResponse(@NonNull Call call, @NonNull Response response) {

    // Here hashCode() is this callback's own, not the request number that cancel() logs.
    BaseNetworkRequest.LOGGER.debug(
      "NetworkRequest: response received. Request #" + hashCode() + "; isCancelled() = " + owner.isCancelled());

    if (!owner.isCancelled()) {
      if (response.isSuccessful()) {
        owner.deliverResult(() -> owner.notifyResponseListener((ApiResponse) response.body()), resultInUiThread);
      } else {
        // Error
        final APIError error = ApiErrorParser.parseNetworkError(call, response);
        // notify
        owner.deliverResult(() -> owner.notifyErrorListener(error, false), resultInUiThread);
        // HTTP errors bypass the retry policy and are marked finished; this event is logged on the
        // callback thread, whichever thread delivers the error.
        owner.logServerError(this.call, error, response, this.sentTs);
      }
    }
  }
}
