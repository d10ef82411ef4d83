package via.rider.managers;

import android.text.TextUtils;

import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.listeners.ResultCallback;
import via.rider.util.SessionUtils;

/** Checks the rider's credentials before a call that needs them. */
public class CredentialsManager {

    /**
     * Valid credentials (an id and a token) go to the callback. Otherwise the callback gets null,
     * and with restartIfInvalid the rider is sent back to the home screen to sign in.
     */
    public void validateCredentials(ViaRiderActivity activity, Credentials credentials, boolean restartIfInvalid,
                                    ResultCallback<Credentials> callback) {
        boolean valid = credentials != null && credentials.getId() != null && !TextUtils.isEmpty(credentials.getAuthToken());
        if (valid) {
            callback.onResult(credentials);
            return;
        }
        callback.onResult(null);
        if (restartIfInvalid) {
            SessionUtils.restartHome(activity);
        }
    }
}
