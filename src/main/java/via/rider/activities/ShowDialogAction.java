/*
 * Credentials callback that requests the current city's pricing along with the activity's client
 * details. The response goes straight to showPricingInfo and an error goes to the activity's error
 * dialog with no follow-up action.
 */
package via.rider.activities;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.PricingInfoRequest;
import via.rider.listeners.ResultCallback;

/** Loads the city's pricing and shows it in the pricing dialog. */
class ShowDialogAction implements ResultCallback<Credentials> {
    final MapActivity activity;

    ShowDialogAction(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Credentials credentials) {
        new PricingInfoRequest(credentials, activity.getCityId(), activity.getClientDetails(),
                activity::showPricingInfo, error -> activity.showErrorDialog(error, null)).send();
    }
}
