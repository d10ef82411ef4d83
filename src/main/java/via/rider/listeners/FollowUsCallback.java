package via.rider.listeners;

import via.rider.frontend.response.PaymentMethodsResponse;

/** The outcome of loading the follow-us options. */
public interface FollowUsCallback {
    void onResult(PaymentMethodsResponse response);

    void onError(Throwable cause);
}
