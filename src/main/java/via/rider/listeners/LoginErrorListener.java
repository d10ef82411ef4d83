package via.rider.listeners;

import androidx.annotation.NonNull;

import via.rider.frontend.error.APIError;
import via.rider.frontend.response.LoginUrlResponse;

/** Receives the answer to a request for a single sign-on login URL. */
public interface LoginErrorListener {
    void onSuccess(@NonNull LoginUrlResponse loginUrl);

    void onError(APIError error);
}
