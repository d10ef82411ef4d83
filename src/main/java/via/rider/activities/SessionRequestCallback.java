/*
 * Once credentials are available, sends a session request carrying them, the stored request and
 * session ids, and the map activity's user and city ids. The activity's own inner listeners handle
 * the response and errors.
 */
package via.rider.activities;

import via.rider.listeners.ResultCallback;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.SessionRequest;

class SessionRequestCallback implements ResultCallback<Credentials> {

    final MapActivity activity;
    final long requestId;
    final String sessionId;

    SessionRequestCallback(MapActivity activity, long requestId, String sessionId) {
        this.activity = activity;
        this.requestId = requestId;
        this.sessionId = sessionId;
    }

    @Override
    public void onResult(Credentials result) {
        // Fresh listener instances, bound to this activity, are created for each request.
        new SessionRequest(result, requestId, sessionId,
                activity.getWhosAskingId(), activity.getCityId(),
                activity.new ResponseListener(),
                activity.new ErrorListener()).send();
    }
}
