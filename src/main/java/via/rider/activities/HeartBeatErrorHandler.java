/*
 * Handles heartbeat request errors for the street view screen by rethrowing each error and
 * dispatching on its type. An auth error drops the stored ride proposal, then runs the activity's
 * and the shared auth error handling. Unsupported-version and TException errors are only logged.
 * Any other APIError also shows a long server-error toast.
 */
package via.rider.activities;

import android.widget.Toast;

import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.listener.ErrorListener;
import via.rider.repository.RideProposalRepository;

import viavan.rider.R;

class HeartBeatErrorHandler implements ErrorListener {

    final SendHeartBeatCallback owner;

    HeartBeatErrorHandler(SendHeartBeatCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(APIError error) {
        StreetViewActivity.logger.debug("HB Error: " + error);

        // Throwing inside try lets the catch clauses pick the branch, most specific first. The
        // last clause, on the declared APIError type, takes whatever the earlier ones do not.
        try {
            throw error;
        } catch (AuthError authError) {
            new RideProposalRepository(owner.parent.activity).drop();
            owner.parent.activity.handleAuthError();
            AuthErrorHandler.handle(owner.parent.activity, authError);
        } catch (UnsupportedAppVersion unsupportedAppVersion) {
            StreetViewActivity.logger.error("SearchingForDriverActivity.OnHeartBeatError UnsupportedAppVersion: " + unsupportedAppVersion.getMessage());
        } catch (TException TException) {
            StreetViewActivity.logger.error("SearchingForDriverActivity.OnHeartBeatError TException: " + TException.getMessage());
        } catch (APIError other) {
            Toast.makeText(owner.parent.activity.getBaseContext(),
                    owner.parent.activity.getString(R.string.error_server_short),
                    Toast.LENGTH_LONG).show();
            StreetViewActivity.logger.error("SearchingForDriverActivity.OnHeartBeatError APIError: " +
                    other.getClass().toString() + ": " + other.getMessage());
        }
    }
}
