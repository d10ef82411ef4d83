package via.rider.activities.listeners;

import via.rider.frontend.error.APIError;
import via.rider.frontend.response.UpdatePhoneResponse;

/** Told how a switch of the rider's account settings ended on the backend. */
public interface ToggleStateListener {
    void onStateChanged(UpdatePhoneResponse response);

    void onToggleError(APIError error);
}
