/*
 * Turns one failed call into the attribute map of a response_error_or_timeout analytics event. The
 * map is built entirely in the constructor from the values BaseNetworkRequest passes, plus the
 * owner's failure investigation and retry policy.
 */
package via.rider.frontend.request;

import android.text.TextUtils;

import java.util.HashMap;

import via.rider.frontend.CallState;

class ErrorEventParams extends HashMap<String, String> {

  final BaseNetworkRequest owner;
  final String api;
  final String errorMsg;
  final boolean isServerError;
  final CallState failedAtCallState;
  final int httpStatus;
  final String failReason;
  final long sentTs;
  final String uuid;
  final Throwable throwable;

  ErrorEventParams(
    BaseNetworkRequest owner,
    String api,
    String errorMsg,
    boolean isServerError,
    CallState failedAtCallState,
    int httpStatus,
    String failReason,
    long sentTs,
    String uuid,
    Throwable throwable) {

    super();

    this.owner = owner;
    this.api = api;
    this.errorMsg = errorMsg;
    this.isServerError = isServerError;
    this.failedAtCallState = failedAtCallState;
    this.httpStatus = httpStatus;
    this.failReason = failReason;
    this.sentTs = sentTs;
    this.uuid = uuid;
    this.throwable = throwable;

    this.put("api_call", this.api);
    this.put("error_message", this.errorMsg);
    // Booleans are stored as the strings True and False.
    this.put("error_origin_is_server", this.isServerError ? "True" : "False");

    // request specific
    if (this.failedAtCallState != null) {
      // The call state is recorded, and the failure logged as a warning, only when a call state is
      // known.
      this.put("http_call_state", this.failedAtCallState.name());

      BaseNetworkRequest.LOGGER.warning("sendErrorEvent Api " + this.api + " failed at " + this.failedAtCallState.name());
    }

    this.put("http_status_code", String.valueOf(this.httpStatus));
    this.put("fail_reason", this.failReason);

    this.put("request_sent_ts", String.valueOf(this.sentTs));

    // The uuid key is added only when the value is non-empty; generic failures pass an empty
    // string, so they never carry it.
    if (!TextUtils.isEmpty(this.uuid)) {
      this.put("uuid", this.uuid);
    }

    if (this.owner.mFailureInvestigation != null) {
      // Added after the fixed keys, so an investigation attribute with the same name overwrites
      // them.
      this.putAll(this.owner.mFailureInvestigation.getAttributes());
    }

    // Without a policy the key is still present, with a null value, which HashMap allows.
    this.put("retry_count", this.owner.mRetryPolicy == null ? null : String.valueOf(this.owner.mRetryPolicy.getTryCount()));

    if (this.throwable != null) {
      // The cause's toString() goes under its own key only when a cause exists.
      this.put("exception", this.throwable.getClass().getName() + ": " + this.throwable.toString());

      Throwable exceptionCause = this.throwable.getCause();
      if (exceptionCause != null) {
        this.put("exception_cause", exceptionCause.toString());
      }
    }
  }
}
