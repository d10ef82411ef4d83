/*
 * When the background executor reports a connection with coordinates, asks the login activity to
 * fetch the city for them, passing no second argument and a failure-investigation tag naming this
 * class and "onApiClientConnected".
 */
package via.rider.activities;

import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.model.FailureInvestigation;
import via.rider.util.BackgroundExecutor;

class ApiConnectionListener implements BackgroundExecutor.ConnectionCallback {

    final LoginActivity loginActivity;

    ApiConnectionListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onConnected(CoordinatePair coordinates) {
        loginActivity.fetchCityIfOnline(coordinates, null,
                new FailureInvestigation(ApiConnectionListener.class, "onApiClientConnected"));
    }
}
