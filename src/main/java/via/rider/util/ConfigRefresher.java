/*
 * Refreshes rider configuration data by sending backend requests and routing their responses to a
 * ConfigCallback. refreshConfigurations compares the old and new city ids. A real change sends the
 * full city set: feature toggles, rider configuration, account and share configurations. Any other
 * case sends at most the rider configuration. loadConfigurations sends just the rider
 * configuration for the stored city, with a DefaultConfigCallback. Every path reaches the rider
 * configuration through fetchRiderConfiguration, the only request whose failure reaches
 * onRequestError; failures of the other requests are only logged.
 */
package via.rider.util;

import android.content.Context;

import via.rider.RiderConstants;
import via.rider.activities.ViaRiderActivity;
import via.rider.frontend.ConfigFeature;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.error.APIError;
import via.rider.frontend.request.AccountRequest;
import via.rider.frontend.request.FeatureToggleRequest;
import via.rider.frontend.request.RiderConfigurationsRequest;
import via.rider.frontend.request.ShareConfigurationsRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.FeatureToggleResponse;
import via.rider.frontend.response.PaymentMethodsResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;

public class ConfigRefresher {

    private static final Logger LOG = Logger.getLogger(ConfigRefresher.class);

    /**
     * The method names do not follow the request names: onAccountReceived gets the rider
     * configuration, onCityConfigReceived gets the AccountRequest result, and
     * onPaymentMethodsReceived gets the share configurations result.
     */
    public interface ConfigCallback {
        void onRequestError(APIError error);

        void onAccountReceived(AccountResponse result);

        void onPaymentMethodsReceived(PaymentMethodsResponse result);

        void onFeatureTogglesReceived(FeatureToggleResponse result);

        void onCityConfigReceived(GetAccountResponse result);
    }


    /**
     * Refresh configurations information.
     * <p>
     * If the city changed to a known city, it fetches feature toggles, the rider configuration, the account
     * and the share configurations. Otherwise it fetches the rider configuration, unless
     * {@code shouldForceFetchRiderProfile} is set.
     *
     * @param activity        the calling activity
     * @param currentCityId   the city id before the update
     * @param newCityId       the new city id
     * @param callback        a callback for the different requests response
     * @param shouldForceFetchRiderProfile  when set, the rider configuration is only fetched if the city changed
     */
    public static void refreshConfigurations(ViaRiderActivity activity,
                                             Long currentCityId,
                                             Long newCityId,
                                             ConfigCallback callback,
                                             boolean shouldForceFetchRiderProfile) {
        CredentialsRepository credentialsRepository = new CredentialsRepository(activity);
        // When no credentials are stored this is null, and that null is passed to every request
        // unchanged.
        Credentials credentials = credentialsRepository.getCredentials().orElse(null);
        // Here the request metadata comes from the activity's geocoder, whereas loadConfigurations
        // builds it with DeviceInfoFactory.
        AddressLookup requestInfo = activity.getGeocoder();

        // Example: current 12 and new 15 take the full city refresh. A new id of 12, a null new
        // id, or one not above UNKNOWN falls to the else branch, which at most refetches the rider
        // configuration.
        if (isCityChanged(currentCityId, newCityId)) {
            if (newCityId.equals(RiderConstants.RideStatusIds.UNKNOWN)) {
                updateOnNonForcedRefresh(newCityId, callback, shouldForceFetchRiderProfile, credentials, requestInfo);
            } else {
                updateCityConfigurations(newCityId, callback, credentials, requestInfo);
            }
        } else {
            updateOnNonForcedRefresh(newCityId, callback, shouldForceFetchRiderProfile, credentials, requestInfo);
        }
    }

    // Fetch data based on city changed
    private static void updateCityConfigurations(Long cityId, ConfigCallback callback, Credentials credentials, AddressLookup requestInfo) {
        LOG.debug("updateCityConfigurations has started");
        // The four requests are sent one after another, and none is chained to another's result. A
        // feature toggle failure is only logged, so the callback hears nothing on that path.
        new FeatureToggleRequest(credentials, cityId, requestInfo, ConfigFeature.SUPPORTED_PAYMENT_METHODS,
                result -> callback.onFeatureTogglesReceived(result),
                error -> LOG.error("getFeatureToggles onErrorResponse: ", error)).send();

        fetchRiderConfiguration(cityId, callback, credentials, requestInfo);

        new AccountRequest(credentials, cityId, requestInfo, false,
                result -> callback.onCityConfigReceived(result),
                error -> LOG.error("getAccountRequest onErrorResponse", error)).send();

        new ShareConfigurationsRequest(credentials, cityId, requestInfo,
                result -> callback.onPaymentMethodsReceived(result),
                error -> LOG.error("getAccountRequest onErrorResponse", error)).send();
    }

    // Fetch the rider configuration unless a forced fetch was requested
    private static void updateOnNonForcedRefresh(Long cityId, ConfigCallback callback, boolean shouldForceFetchRiderProfile,
                                                 Credentials credentials, AddressLookup requestInfo) {
        // With the flag set nothing is sent, so the callback receives no call at all.
        if (!shouldForceFetchRiderProfile) {
            fetchRiderConfiguration(cityId, callback, credentials, requestInfo);
        }
    }

    /**
     * Needs only a Context: the city comes from CityRepository and responses go to a
     * DefaultConfigCallback.
     */
    public static void loadConfigurations(Context context) {
        CityRepository cityRepository = new CityRepository(context);
        Long currentCityId = cityRepository.getCity().getCityId();
        CredentialsRepository credentialsRepository = new CredentialsRepository(context);
        Credentials credentials = credentialsRepository.getCredentials().orElse(null);
        DeviceInfoFactory deviceInfoFactory = new DeviceInfoFactory(context);
        AddressLookup requestInfo = deviceInfoFactory.createRequestInfo();

        ConfigCallback callback = new DefaultConfigCallback(context);

        fetchRiderConfiguration(currentCityId, callback, credentials, requestInfo);
    }

    private static void fetchRiderConfiguration(Long cityId, ConfigCallback callback, Credentials credentials,
                                                AddressLookup requestInfo) {
        // Successes go to onAccountReceived; errors are both logged and forwarded to
        // onRequestError.
        new RiderConfigurationsRequest(credentials, cityId, requestInfo,
                result -> callback.onAccountReceived(result),
                error -> {
                    LOG.error("getRiderConfiguration onErrorResponse", error);
                    callback.onRequestError(error);
                },
                true).send();
    }

    /**
     * True only for a non-null new id above UNKNOWN that differs from the current one. A null
     * current id with a valid new id counts as a change, since equals(null) is false.
     */
    static boolean isCityChanged(Long currentCityId, Long newCityId) {
        return (newCityId != null)
                && (newCityId > RiderConstants.RideStatusIds.UNKNOWN)
                && !newCityId.equals(currentCityId);
    }
}
