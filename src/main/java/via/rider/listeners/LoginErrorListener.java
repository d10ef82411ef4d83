package via.rider.listeners;

import androidx.annotation.NonNull;

import via.rider.frontend.error.APIError;
import via.rider.frontend.response.LoginUrlResponse;

/** Told the login address of an identity provider, or why it could not be had. */
public interface LoginErrorListener {
    void onSuccess(@NonNull LoginUrlResponse loginUrl);

    void onError(APIError error);
}
