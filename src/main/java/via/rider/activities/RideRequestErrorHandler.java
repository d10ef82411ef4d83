/*
 * Handles a failed personal meter info request: it hides the progress layout first, then passes
 * the error to the activity's handleNonceFailure with a null second argument.
 */
package via.rider.activities;

import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.error.APIError;

class RideRequestErrorHandler implements ErrorListener {

    final RideRequestCallback owner;

    RideRequestErrorHandler(RideRequestCallback owner){
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(APIError error) {
        owner.activity.hideProgressLayout();
        owner.activity.handleNonceFailure(error, null);
    }
}
