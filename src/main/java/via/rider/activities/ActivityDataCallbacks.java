/*
 * Receives the results of a config refresh and routes each one into the owning ViaRiderActivity or
 * app-wide storage. Feature toggles and payment methods are saved to the owner's repositories, the
 * account and request errors go to owner methods, and the city config goes to the settings manager
 * and the event bus. It holds no state beyond the owner.
 */
package via.rider.activities;

import via.rider.ViaRiderApplication;
import via.rider.frontend.error.APIError;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.FeatureToggleResponse;
import via.rider.frontend.response.PaymentMethodsResponse;
import via.rider.util.ConfigRefresher;

class ActivityDataCallbacks implements ConfigRefresher.ConfigCallback {

    final ViaRiderActivity owner;

    ActivityDataCallbacks(ViaRiderActivity owner){
        this.owner = owner;
    }

    @Override
    public void onFeatureTogglesReceived(FeatureToggleResponse response) {
        owner.featureToggleRepository.save(response);
    }

    @Override
    public void onAccountReceived(AccountResponse response) {
        owner.onAccountReceived(response);
    }

    @Override
    public void onPaymentMethodsReceived(PaymentMethodsResponse response) {
        owner.shareConfigurationRepository.save(response);
    }

    @Override
    public void onRequestError(APIError error) {
        owner.onRiderConfigError(error);
    }

    @Override
    public void onCityConfigReceived(GetAccountResponse response) {
        ViaRiderApplication.getInstance().getSettingsManager().saveCityConfig(response);
        // The city config is posted only after it is saved, so subscribers that read the settings
        // see the new config.
        ViaRiderApplication.getInstance().getEventBus().post(response);
    }
}
