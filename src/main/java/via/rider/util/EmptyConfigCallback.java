/*
 * Implements every ConfigCallback method as a no-op. Passing it to ConfigRefresher still sends the
 * requests but drops every response and error.
 */
package via.rider.util;

import via.rider.frontend.error.APIError;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.FeatureToggleResponse;
import via.rider.frontend.response.PaymentMethodsResponse;
import via.rider.frontend.response.GetAccountResponse;

public class EmptyConfigCallback implements ConfigRefresher.ConfigCallback {
    /**
     * Rider configuration failures are the only errors ConfigRefresher forwards, and here they are
     * discarded without notice.
     */
    @Override
    public void onRequestError(APIError error) {
    }

    @Override
    public void onAccountReceived(AccountResponse riderConfiguration) {
    }

    @Override
    public void onPaymentMethodsReceived(PaymentMethodsResponse paymentMethodsResponse) {
    }

    @Override
    public void onFeatureTogglesReceived(FeatureToggleResponse featureToggleResponse) {
    }

    @Override
    public void onCityConfigReceived(GetAccountResponse cityConfig) {
    }
}
