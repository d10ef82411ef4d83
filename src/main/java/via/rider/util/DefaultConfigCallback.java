/*
 * Handles a rider configuration response when no screen is listening for it. On success it saves
 * the response, signals the repository and updates the app's settings manager. On error it reports
 * to the repository only after the request has used up its retries.
 */
package via.rider.util;

import android.content.Context;

import via.rider.ViaRiderApplication;
import via.rider.frontend.error.APIError;
import via.rider.frontend.response.AccountResponse;
import via.rider.repository.RiderConfigurationRepository;

/** Stores a rider configuration fetched outside any screen, as a screen would. */
class DefaultConfigCallback extends EmptyConfigCallback {

    private final Context context;

    DefaultConfigCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onAccountReceived(AccountResponse configuration) {
        RiderConfigurationRepository repository = RiderConfigurationRepository.getInstance(context);
        // Saves the response before onConfigurationReceived and before the settings update, in
        // that order.
        repository.save(configuration);
        repository.onConfigurationReceived();
        ViaRiderApplication.getInstance().getSettingsManager().update(configuration);
    }

    @Override
    public void onRequestError(APIError error) {
        // An error that still has retries left does nothing here; only the final failure reaches
        // onAllRetriesFailed.
        if (error.isFinishedRetries()) {
            RiderConfigurationRepository.getInstance(context).onAllRetriesFailed();
        }
    }
}
