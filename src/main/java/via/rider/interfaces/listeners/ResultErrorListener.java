package via.rider.interfaces.listeners;

import via.rider.frontend.error.APIError;

/** Receives a failed call's error after its result listener was given. */
public interface ResultErrorListener {
    void onResultError(APIError error);
}
