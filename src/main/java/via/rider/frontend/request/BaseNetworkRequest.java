/*
 * Runs one API call per request object and routes its outcome to optional response and error
 * listeners. Subclasses supply only getCall. send builds a fresh call, counts the attempt on the
 * retry policy, checks connectivity and enqueues the call with a RequestCallback, which calls back
 * into the retry, notify and error-logging methods here. The cancel flag, mCall, the failure
 * investigation and the retry policy are shared with the helper classes of this package, so set
 * the investigation and the policy before send.
 */
package via.rider.frontend.request;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.mparticle.MParticle;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;

import via.rider.ViaRiderApplication;
import via.rider.exception.ErrorReporter;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.CallState;
import via.rider.frontend.RetryPolicy;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.ApiErrorParser;
import via.rider.frontend.error.NoConnectivityException;
import via.rider.frontend.monitoring.TimeoutTester;
import via.rider.frontend.request2.BaseRequest;
import via.rider.frontend.response.ApiResponse;
import via.rider.model.FailureInvestigation;
import via.rider.repository.ABTestingRepository;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.UiUtils;
import via.rider.util.Analytics;

import viavan.rider.R;

// Base class for network requests: holds the request body, the response and error
// listeners, and an optional failure investigation and retry policy.
public abstract class BaseNetworkRequest<Response extends ApiResponse, Request extends BaseRequest> {

  /**
   * Package-visible so RequestCallback and ErrorEventParams log through it.
   */
  static final Logger LOGGER = Logger.getLogger(BaseNetworkRequest.class);
  /**
   * Attempt count of a first try; getRetryCount falls back to it when there is no policy.
   */
  private static final int FIRST_RETRY_ATTEMPT_NUMBER = 1;
  private final ResponseListener<Response> mResponseListener;
  private final ErrorListener mErrorListener;
  private final Request mRequest;

  /**
   * Read directly by ErrorEventParams, AccountReportParams and RequestCallback.
   */
  @Nullable FailureInvestigation mFailureInvestigation;
  @Nullable RetryPolicy mRetryPolicy;

  // I need to know when a request is cancelled and prevent notifications.
  private volatile boolean isRequestCanceled = false;

  /**
   * The call of the latest attempt; each send and each retry replaces it.
   */
  private Call<Response> mCall;

  public BaseNetworkRequest(Request requestBody,
                            final @Nullable ResponseListener<Response> responseListener,
                            final @Nullable ErrorListener errorListener) {

    this.mResponseListener = responseListener;
    this.mErrorListener = errorListener;
    this.mRequest = requestBody;
  }

  /**
   * The flag is set first, so a callback racing with cancel() already sees isCancelled() as true
   * and notifies nobody.
   */
  public void cancel() {
    LOGGER.debug("NetworkRequest: cancel request #" + hashCode());
    isRequestCanceled = true;

    if (mCall != null) {
      mCall.cancel();
    }
  }

  /**
   * Executes the Retrofit request synchronously and returns the raw response, successful or not.
   * @return The response we got from the server.
   * @throws IOException if the call could not be executed
   */
  public retrofit2.Response<Response> executeSynchronously() throws IOException {
   // The Call built here is not kept in mCall, so cancel() and isExecuted() do not see it, and no
   // listener or retry policy is involved.
   return getCall().execute();
  }

  @RestrictTo(RestrictTo.Scope.SUBCLASSES)
  protected Request getRequestBody() {
    return mRequest;
  }

  /**
   * Stays true after cancel(), even once a retry has put a fresh call in mCall.
   */
  public boolean isCancelled() {
    return (mCall != null && mCall.isCanceled()) || isRequestCanceled;
  }

  public boolean isExecuted() {
    return mCall != null && mCall.isExecuted();
  }

  @RestrictTo(RestrictTo.Scope.SUBCLASSES)
  protected @NonNull abstract Call<Response> getCall();

  /**
   * Delivers results on the main thread.
   */
  public final void send() {
    send(true);
  }

  public BaseNetworkRequest setFailureInvestigation(@Nullable FailureInvestigation failureInvestigation) {
    mFailureInvestigation = failureInvestigation;
    return this;
  }

  public BaseNetworkRequest setRetryPolicy(final @Nullable RetryPolicy retryPolicy) {
    this.mRetryPolicy = retryPolicy;
    return this;
  }

  /**
   * Delivers on the calling thread and never consults the retry policy, so every error it reports
   * is marked as finished retries.
   */
  private void executeSynchronously(Call<Response> call) {

    if (!isConnected()) {
      onNotConnected(true);
      return;
    }

    mCall = call;
    long sentTs = System.currentTimeMillis();

    LOGGER.info("Synchronous NetworkRequest: Send request: " + call.request().toString());
    try {
      retrofit2.Response<Response> response = call.execute();
      LOGGER.debug(
        "Synchronous NetworkRequest: response received. Request #" + hashCode() + "; isCancelled() = " + isCancelled());
      if (!isCancelled()) {
        if (response.isSuccessful()) {
          notifyResponseListener(response.body());
        } else {
          final APIError error = ApiErrorParser.parseNetworkError(call, response);
          notifyErrorListener(error, false);
          logServerError(call, error, response, sentTs);
        }
      }
    } catch (Throwable t) {
      LOGGER.debug(
        "Synchronous NetworkRequest: " + call.request().url() + " failed. Request #" + hashCode() + "; isCancelled() = " + isCancelled(),
        t);

      if (!isCancelled()) {
          notifyErrorListener(new APIError(ViaRiderApplication.getInstance().getString(R.string.error_server), t), false);

          CallState callState = ApiProvider.getInstance().getLastStateForCall(call);
          logGenericError(call, callState, t, sentTs);

        // Timeout tests run only when the monitor_timeouts flag is on, and only after the listener
        // and the error event have been handled.
        boolean monitorTimeouts = new ABTestingRepository(ViaRiderApplication.getInstance()).isABBooleanEnabled("monitor_timeouts");
        if (monitorTimeouts) {
          monitorTimeouts(call, t);
        }
      }
    }
  }

  /**
   * Asks the subclass for a new Call on every send, so resending never reuses an executed call.
   */
  public final void send(boolean resultInUiThread) {
    send(getCall(), resultInUiThread);
  }

  private void send(Call<Response> call, boolean resultInUiThread)
  {
    // Stored before the connectivity check, so cancel() reaches even a call that is never
    // enqueued.
    mCall = call;
    final long sentTs = System.currentTimeMillis();

    // Increase the tryCount on the policy.
    if (mRetryPolicy != null) {
      // Every attempt is counted here, offline ones included, before handleRetryPolicy reads the
      // count.
      mRetryPolicy.increaseTry();
    }

    // Not connected?
    if (!isConnected()) {
      LOGGER.info("NetworkRequest: Cancelled Request: " + call.request().toString());
      // Handle retry policy.
      final boolean willRetry = mRetryPolicy != null && mRetryPolicy.shouldRetry();
      if (willRetry) {
        handleRetryPolicy(mCall, new NoConnectivityException(ViaRiderApplication.getInstance()), resultInUiThread);
      }
      // Notify
      deliverResult(() -> notifyErrorListener(new NoConnectivityException(ViaRiderApplication.getInstance()), willRetry), resultInUiThread);
      return;
    }

    LOGGER.info("NetworkRequest: Send request: " + call.request().toString());
    call.enqueue(new RequestCallback(this, resultInUiThread, call, sentTs));

    // Extra reporting of sent getAccount requests
    if (this instanceof AccountRequest) {
      // Only account requests that carry a failure investigation are reported as
      // get_account_sent.
      if (mFailureInvestigation != null) {
        LOGGER.debug("NetworkRequest: reporting getAccount request to MParticle. place_in_code=" + mFailureInvestigation.getPlaceInCode() + "." + mFailureInvestigation.getPlaceInCodeDetail() + " has_connectivity=" + mFailureInvestigation.hasConnectivity());
        // AccountReportParams reads the investigation without a null check, which the test above
        // covers.
        Analytics.logEventWithAttributes(
          "get_account_sent",
          MParticle.EventType.Other,
          new AccountReportParams(this)
        );
      }
    }
  }

  /**
   * Runs r at once on the current thread unless main-thread delivery is asked for.
   */
  final void deliverResult(@NonNull Runnable r, boolean resultInUiThread) {
    if (resultInUiThread) {
      UiUtils.runOnMain(r);
    } else {
      r.run();
    }
  }

  /**
   * Without a policy the request counts as its first attempt.
   */
  private int getRetryCount() {
    return mRetryPolicy == null
      ? FIRST_RETRY_ATTEMPT_NUMBER
      : this.mRetryPolicy.getTryCount();
  }

  final void handleRetryPolicy(final @NonNull Call<Response> call, final @NonNull Throwable t, boolean resultInUiThread) {

    // Jackson parse failures are reported once: always when there is no policy, otherwise only on
    // the attempt whose count equals FIRST_RETRY_ATTEMPT_NUMBER.
    if (mRetryPolicy == null || mRetryPolicy.getTryCount() == FIRST_RETRY_ATTEMPT_NUMBER) {
      logException(call, t);
    }

    final boolean shouldRetry = mRetryPolicy != null && mRetryPolicy.shouldRetry();
    if (shouldRetry) {
      final boolean isConnected = isConnected();
      // Without connectivity, wait twice as long before retrying
      final long retryDelay = isConnected ? mRetryPolicy.getDelay() : mRetryPolicy.getDelay() * 2L;

      LOGGER.debug(String.format(
        "Handling RetryPolicy {isConnected:%s, retryDelay:%d}",
        isConnected,
        retryDelay)
      );

      // The retry goes through send(), so it gets a fresh Call, counts another attempt and always
      // delivers on the main thread, whatever resultInUiThread this attempt used.
      UiUtils.postDelayed2(() -> {

        // The cancel flag stays false here, so the new attempt is not seen as cancelled.
        if (mCall != null) {
          mCall.cancel();
        }

        // Retry
        send();

      }, retryDelay);
    }

    else {
      // Marked fromRetry, so setFinishedRetries asks the policy again instead of forcing finished.
      deliverResult(() -> {
        // Error
        final APIError error = new APIError(
          ViaRiderApplication.getInstance().getString(R.string.error_server),
          t
        );
        // notify
        notifyErrorListener(error, true);
      }, resultInUiThread);
    }
  }

  private boolean isConnected() {
    return NetworkUtils.isNetworkConnected(ViaRiderApplication.getInstance());
  }

  // Reports Jackson parsing failures together with the request URL.
  private void logException(@NonNull Call<Response> call, @Nullable Throwable t) {
    // Failures other than a JsonProcessingException stop here unreported.
    if (t == null) {
      return;
    }

    if (!(t instanceof JsonProcessingException)) {
      return;
    }

    // Log the exception.
    ErrorReporter errorReporter = ViaRiderApplication.getInstance().getErrorReporter();
    errorReporter.log(call.request().url().toString());
    errorReporter.logException(t);

    LOGGER.debug("Request failed, Jackson exceptions: ", t);
  }

  /**
   * For failures without an HTTP response: status 0, message NULL, empty UUID, and reason Timeout
   * only for SocketTimeoutException.
   */
  final void logGenericError(Call<Response> call, CallState callState, Throwable t, long sentTs) {
    sendErrorEvent(
      call.request().url().encodedPath(),
      callState,
      "NULL",
      false,
      0,
      t instanceof SocketTimeoutException ? "Timeout" : "Other",
      sentTs,
      "",
      t
    );
  }

  /**
   * An empty message becomes NULL and an empty frontend error becomes Other, so neither attribute
   * is ever empty.
   */
  final void logServerError(Call<Response> call, APIError error, retrofit2.Response<Response> response, long sentTs) {
    CallState callState = ApiProvider.getInstance().getLastStateForCall(call);
    sendErrorEvent(
      call.request().url().encodedPath(),
      callState,
      TextUtils.isEmpty(error.getMessage()) ? "NULL" : error.getMessage(),
      true,
      response.code(),
      TextUtils.isEmpty(error.getFrontendError()) ? "Other" : error.getFrontendError(),
      sentTs,
      error.getUUID(),
      null
    );
  }

  final void monitorTimeouts(Call<Response> call, Throwable t) {
    new TimeoutTester(
      call.request().url(),
      mFailureInvestigation,
      t,
      getRetryCount()
    ).runTimeoutTests();
  }

  /**
   * Does nothing, not even marking the error, when there is no error listener. Direct errors are
   * always marked finished; retry-path errors are marked finished only when the policy is absent
   * or declines another try.
   */
  final void notifyErrorListener(APIError error, boolean fromRetry) {
    if (mErrorListener != null) {
      if (fromRetry) {
        setFinishedRetries(error);
      } else {
        error.setFinishedRetries(true);
      }

      mErrorListener.onErrorResponse(error);
    }
  }

  final void notifyResponseListener(final Response response) {
    if (mResponseListener != null) {
      mResponseListener.onResponse(response);
    }
  }

  /**
   * Used only by the synchronous path, and it never consults the retry policy.
   */
  private void onNotConnected(boolean resultInUiThread) {
    deliverResult(() -> {
      // Error
      final APIError error = new NoConnectivityException(
        ViaRiderApplication.getInstance()
      );
      // Notify
      notifyErrorListener(error, false);
    }, resultInUiThread);
  }

  private void sendErrorEvent(String api, @Nullable CallState callState,
                              String errorMsg,
                              boolean isServerError,
                              int httpStatus,
                              String failReason,
                              long sentTs,
                              String uuid,
                              Throwable throwable) {
    Analytics.logEventWithAttributes(
        "response_error_or_timeout",
        MParticle.EventType.Other,
        new ErrorEventParams(
            this,
            api,
            errorMsg,
            isServerError,
            callState,
            httpStatus,
            failReason,
            sentTs,
            uuid,
            throwable
        )
    );
  }

  private void setFinishedRetries(APIError error) {
    final boolean finishedRetries = mRetryPolicy == null || !mRetryPolicy.shouldRetry();
    error.setFinishedRetries(finishedRetries);
  }
}
