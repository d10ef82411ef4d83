/*
 * Shared base for the rider app's screens. onCreate builds the repositories every helper here
 * dereferences, so it must run before any of them. The lifecycle methods manage the keep-screen-on
 * flag, kiosk timeout reporting, the connectivity and location-provider receivers, and an
 * isStarted flag that gates every activity launch. Network helpers build rider-configuration,
 * account and city requests from stored credentials, the saved city id and a fresh device-info
 * lookup. They route results through onAccountReceived, saveCityInfo and ConfigRefresher. Location
 * helpers hand work to BackgroundExecutor and fall back to the saved city centre or a default
 * city, while user-info helpers push changed contact details to Leanplum, mParticle, Zendesk and
 * local storage.
 */
package via.rider.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.leanplum.Leanplum;
import com.mparticle.MParticle;
import com.mparticle.identity.IdentityApiRequest;
import com.mparticle.identity.MParticleUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import via.rider.ViaRiderApplication;
import via.rider.components.DialogCallback;
import via.rider.eventbus.event.ResetRideEvent;
import via.rider.eventbus.event.DeeplinkFailureEvent;
import via.rider.listeners.ApiConnectionListener;
import via.rider.listeners.CityLoadCallback;
import via.rider.listeners.ConfigCallback;
import via.rider.listeners.LocationResultListener;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.subscription.ActiveSubscription;
import via.rider.frontend.entity.rider.PhoneUpdateRequest;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AccountInactiveError;
import via.rider.frontend.request.AccountRequest;
import via.rider.frontend.request.BaseNetworkRequest;
import via.rider.frontend.request.CityRequest;
import via.rider.frontend.request.RiderConfigurationsRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.config.AccountManager;
import via.rider.settings.AppSettings;
import via.rider.config.FeatureFlags;
import via.rider.model.FailureInvestigation;
import via.rider.model.RideState;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.NewViaPassRepository;
import via.rider.repository.RideDetailsRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.ShareConfigurationRepository;
import via.rider.repository.UserInfoRepository;
import via.rider.util.Analytics;
import via.rider.util.BackgroundExecutor;
import via.rider.util.ConfigRefresher;
import via.rider.util.ContentViewHelper;
import via.rider.util.DeviceInfoFactory;
import via.rider.util.DialogUtils;
import via.rider.util.KioskTimeoutManager;
import via.rider.util.LocationUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.Optional;
import via.rider.util.SafeCall;
import via.rider.util.ThreadUtils;
import via.rider.util.UiUtils;

import viavan.rider.R;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;

/**
 * Base class for the rider app's activities.
 */
public abstract class ViaRiderActivity extends AppCompatActivity implements ApiConnectionListener, ConfigCallback {

	static final Logger logger = Logger.forClass(ViaRiderActivity.class);

	/**
	 * Static, so one bitmap is shared by every instance of every subclass and outlives any single
	 * activity; it is set and read only through the two static accessors below.
	 */
	private static Bitmap cachedBitmap;

	private static Integer cachedId;

	/**
	 * Queue of pending dialogs.
	 */
	private final Queue<DialogCallback> pendingDialogs = new LinkedBlockingQueue<>();

	protected ShareConfigurationRepository shareConfigurationRepository;

	protected RiderConfigurationRepository riderConfigurationRepository;

	protected CityRepository cityRepository;

	protected AppSettings appSettings;

	protected RideRepository rideRepository;

	protected CredentialsRepository credentialsRepository;

	protected NewViaPassRepository newViaPassRepository;

	protected FeatureToggleRepository featureToggleRepository;

	protected LoginEmailRepository loginEmailRepository;

	private UserInfoRepository userInfoRepository;

	protected RideDetailsRepository rideDetailsRepository;

	/**
	 * Not assigned in this class; saveCityInfo compares it with REQUESTED_RIDE, so it only changes
	 * behaviour once a subclass sets it.
	 */
	protected RideState rideState;

	/**
	 * True between onStart and onStop; startActivity and the animated launch helpers drop intents
	 * while it is false, so a launch from a stopped screen is silently ignored.
	 */
	protected boolean isStarted = false;

	/**
	 * While false, startActivityForResult goes through even when the activity is not started; a
	 * launch that does not throw sets it back to true.
	 */
	protected boolean isStartAllowed = true;

	protected static void setCachedBitmap(Bitmap cache) {
		cachedBitmap = cache;
	}

	protected static Bitmap getCachedBitmap() {
		return cachedBitmap;
	}

	/**
	 * Defaults to false when the intent lacks the extra.
	 */
	public boolean isStartedInRide() {
		return getIntent().getBooleanExtra(ViaRiderActivity.EXTRA_STARTED_IN_RIDE, false);
	}

	// Extra keys
	private static final String EXTRA_STARTED_IN_RIDE = "via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE";

    private String appsFlyerId;

	/**
	 * ResetRideEvent is posted on the app event bus only after the application has been asked to
	 * reconnect its API client.
	 */
	protected void resetRideState() {
        ViaRiderApplication.getInstance().connectApiClient();
        ViaRiderApplication.getInstance().getEventBus().post(new ResetRideEvent());
	}

	/**
	 * Opens the spread the love screen.
	 */
	protected void openSpreadTheLove() {
		// promoCode stays null when free rides are disabled; when they are enabled and the sharing
		// lookup yields no value, it becomes "" instead, so the two cases reach
		// SpreadTheLoveActivity differently.
		boolean isFreeRidesEnabled = riderConfigurationRepository.isFreeRidesEnabled();

		String promoCode = null;
		if (isFreeRidesEnabled) {
			promoCode = SafeCall.optional(() -> shareConfigurationRepository.getSharingResponse().getPromoCode()).orElse("");
		}

		startSlideActivity(SpreadTheLoveActivity.createIntent(
				this,
				promoCode,
				isFreeRidesEnabled));
	}

	public void saveCityInfo(CityInfo cityInfo) {
		// The city is saved only when no ride id is stored and the state is not REQUESTED_RIDE, so
		// the stored city is left alone while a ride exists or is being requested.
		if (!rideRepository.getRideId().isPresent() && rideState != RideState.REQUESTED_RIDE) {
			logger.debug("Saving city id (assume ride id is not exists - user is not on the ride");
			cityRepository.saveCity(cityInfo);
		}
	}

	/**
	 * Every failure is logged, but the repository hears about it only once
	 * error.isFinishedRetries() is true, so intermediate retry failures are not treated as final.
	 */
	public void onRiderConfigError(APIError error) {
		logger.error("getRiderConfiguration onErrorResponse: " + error.getMessage());
		if (error.isFinishedRetries()) {
			riderConfigurationRepository.onAllRetriesFailed();
		}
	}

	/**
	 * The response is stored and the repository notified before the settings manager is updated
	 * from the same response.
	 */
	@Override
	public void onAccountReceived(AccountResponse response) {
		riderConfigurationRepository.save(response);
		riderConfigurationRepository.onConfigurationReceived();
		ViaRiderApplication.getInstance().getSettingsManager().update(response);
	}

	/**
	 * Sends one RiderConfigurationsRequest with stored credentials (null when none), the current
	 * city id and a fresh device-info lookup. On success this activity's onAccountReceived runs
	 * first, then the optional accountCallback. Errors go only to onRiderConfigError, never to
	 * accountCallback.
	 */
	public void fetchConfiguration(ConfigCallback accountCallback, boolean isFullAccount) {
        BaseNetworkRequest request;

        Optional<Credentials> credentials = credentialsRepository.getCredentials();
	    request = new RiderConfigurationsRequest(
                credentials.isPresent() ? credentials.get() : null,
                getCityId(),
                getGeocoder(),
                accountResponse -> {
					onAccountReceived(accountResponse);
                    if (accountCallback != null) {
                        accountCallback.onAccountReceived(accountResponse);
                    }
                },
                error -> {
					onRiderConfigError(error);
                },
                isFullAccount);
		request.send();
	}

	public void fetchRiderConfiguration() {

		// No extra callback, so only this activity's onAccountReceived handles the result.
		fetchConfiguration(null, true);
	}

	public RiderConfigurationRepository getRiderConfigurationRepository() {
		return riderConfigurationRepository;
	}

	public void fetchAccount(ResponseListener<GetAccountResponse> listener, ErrorListener errorListener,
                              FailureInvestigation failureInvestigation) {
        // Unlike fetchConfiguration, results bypass this activity and go straight to the given
        // listeners; credentials come from getCredentials(), which restarts the home screen when
        // none are stored.
        new AccountRequest(this.getCredentials(), getCityId(), getGeocoder(), false, listener, errorListener)
                .setFailureInvestigation(failureInvestigation).send();
	}

	private void fetchCityInfo(CoordinatePair ride, CityLoadCallback cityLoadCallback, @Nullable FailureInvestigation failureInvestigation) {
	    // Read once before sending, so ConfigRefresher receives both the id that was current
	    // before the request and the id the response returned.
	    Long cityId = getCityId();
		new CityRequest(
				ride,
				cityId,
				getGeocoder(),
                credentialsRepository.getCredentials().orElse(null),
				cityResult -> {
					CityInfo cityInfo = cityResult.getCityInfo();
					// On success the city is offered to saveCityInfo (which may skip it), the
					// callback gets true, and then configurations are refreshed. On error only the
					// log and a false callback happen, with no refresh; a null callback is allowed
					// in both branches.
					saveCityInfo(cityInfo);
					if (cityLoadCallback!= null) {
						cityLoadCallback.onCityLoaded(true);
					}
					                     // Runs whether or not saveCityInfo actually stored the
					                     // city; isMenuExists is read at response time.
					                     ConfigRefresher.refreshConfigurations(
                                             ViaRiderActivity.this,
                                             cityId,
                                             cityInfo.getCityId(),
							new ActivityDataCallbacks(ViaRiderActivity.this),
							riderConfigurationRepository.isMenuExists());
				},
				error -> {
					logger.error("ViaRiderActivity.getCity.onErrorResponse: " + error.getMessage());
					if (cityLoadCallback!= null) {
						cityLoadCallback.onCityLoaded(false);
					}
				}
		).setFailureInvestigation(failureInvestigation).send();
	}

    /**
     * Requests the current location for the given listener.
     *
     * @param locationListener  what to do once we have a result
     */
    protected void startLocationRequest(@NonNull LocationResultListener locationListener, final long timeoutMillis) {

        // The same monitor and listener go to both the timeout thread and the location callback,
        // so both paths report to one listener; the thread is started before the location request
        // is queued.
        BackgroundExecutor.Monitor monitor = new BackgroundExecutor.Monitor();

        new LocationTimeoutThread(this, timeoutMillis, 500L, monitor, locationListener).start();

        BackgroundExecutor.getInstance().requestLocation(new LocationRequestCallback(this, monitor, locationListener));
    }

	protected void requestLocationThen(CityLoadCallback cityLoadCallback, @Nullable FailureInvestigation failureInvestigation) {
        // The city callback and failure-investigation object travel inside CityLocationCallback,
        // which receives the BackgroundExecutor location result.
        BackgroundExecutor.getInstance().requestLocation(new CityLocationCallback(this, cityLoadCallback, failureInvestigation));
	}

	protected void fetchCity(CoordinatePair ride, @Nullable FailureInvestigation failureInvestigation) {

        // No callback, so when offline the failure is only logged.
        fetchCityIfOnline(ride, null,  failureInvestigation);
	}

    protected void fetchCityIfOnline(CoordinatePair ride, CityLoadCallback cityLoadCallback, @Nullable FailureInvestigation failureInvestigation) {
        // Offline, no request is made and the callback, if any, gets false at once, the same
        // signal fetchCityInfo gives on an error response.
        if (NetworkUtils.isOnline(this)) {
            fetchCityInfo(
                    ride, cityLoadCallback, failureInvestigation
            );
        } else {
            logger.error("ViaRiderActivity.getCity.onErrorResponse: no internet");
            if (cityLoadCallback!= null) {
                cityLoadCallback.onCityLoaded(false);
            }
        }
    }

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every layout set by resource id gets ContentViewHelper applied after inflation; the
		// other setContentView overloads are not overridden here.
		ContentViewHelper.apply(this);
	}

	// region Blocking startActivity methods that can cause crashes

	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

	protected boolean isNetworkAvailable() {
		return LocationUtils.isConnected(this);
	}

	/**
	 * Both receivers live as long as the activity; they are registered in onResume and
	 * unregistered in onPause, so they only receive broadcasts while the screen is in the
	 * foreground.
	 */
	private BroadcastReceiver locationReceiver = new LocationProvidersReceiver(this);

	@Override
	public void startActivity(Intent createRideIntent) {
		// Intents sent while isStarted is false are dropped without error.
		if (isStarted) {
			super.startActivity(createRideIntent);
		}
	}

	@Override
	public void startActivityForResult(Intent createRideIntent, int requestCode) {
		// Launches when started, or when isStartAllowed is false. A missing target activity is
		// logged instead of thrown, and isStartAllowed becomes true only after a launch that did
		// not throw. Example: stopped with isStartAllowed true does nothing; stopped with
		// isStartAllowed false attempts the launch.
		if (isStarted || !isStartAllowed) {
			try {
				super.startActivityForResult(createRideIntent, requestCode);
				isStartAllowed = true;
			} catch (ActivityNotFoundException e) {
				logger.debug("Can find activity to start", e);
			}
		}
	}

	// endregion

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		logger.debug("GoogleApiClient: onApiClientConnected(" + bundle + ")");
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		logger.debug("GoogleApiClient: onApiClientConnectionFailed(" + connectionResult + ")");
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each repository is created per activity except AppSettings and
		// RiderConfigurationRepository, which come from getInstance and are shared.
		rideRepository = new RideRepository(this);

        appSettings = AppSettings.getInstance(this);

		cityRepository = new CityRepository(this);

		credentialsRepository = new CredentialsRepository(this);

		loginEmailRepository = new LoginEmailRepository(this);

		newViaPassRepository = new NewViaPassRepository(this);

		featureToggleRepository = new FeatureToggleRepository(this);

		userInfoRepository = new UserInfoRepository(this);

		rideDetailsRepository = new RideDetailsRepository(this);

		riderConfigurationRepository = RiderConfigurationRepository.getInstance(this);

		shareConfigurationRepository = new ShareConfigurationRepository(this);

        // Tracking is started on every activity creation while the build flag is on, using the dev
        // key from resources; getAppsFlyerId checks the same flag.
        if (FeatureFlags.BUILD.isAppsFlyerEnabled()) {
            AppsFlyerLib.getInstance().startTracking(getApplication(), getString(R.string.appsflyer_dev_key));
            AppsFlyerLib.getInstance().setCollectIMEI(true);
            AppsFlyerLib.getInstance().setCollectAndroidID(true);
        }
	}

	@Override
	protected void onDestroy() {
		// The kiosk manager is told before super.onDestroy runs.
		KioskTimeoutManager.getInstance().onActivityDestroyed(this);

		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		logger.error("onLowMemory()");
	}

	@Override
	protected void onPause() {
        AppSettings appSettings = AppSettings.getInstance(this);
        // The keep-screen-on flag is cleared here and re-added in onResume, so it applies only
        // while the activity is resumed.
        if (appSettings.isKeepScreenOn()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		KioskTimeoutManager.getInstance().onActivityPaused(this);

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; catching it keeps pause from crashing, and separate try blocks let the
		// second receiver be unregistered even if the first fails.
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (IllegalArgumentException e) {
			logger.error("receiver already unregistered");
		}

		try {
			unregisterReceiver(locationReceiver);
		} catch (IllegalArgumentException e) {
			logger.error("receiver already unregistered");
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

        AppSettings appSettings = AppSettings.getInstance(this);
        if (appSettings.isKeepScreenOn()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		KioskTimeoutManager.getInstance().onActivityResumed(this);

		// Registered on every resume, paired with the unregistering in onPause.
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));

		// Read as a sticky event, so a failure posted before this screen existed is still seen; it
		// is logged on every resume at which the event is present.
		DeeplinkFailureEvent deeplinkFailureEvent =
				ViaRiderApplication.getInstance().getEventBus().getStickyEvent(DeeplinkFailureEvent.class);
		if (deeplinkFailureEvent != null) {
			logger.debug("Deeplink: log service failure");
			Analytics.logErrorEvent(
					"BranchRegisterDeeplinkingFailure",
					deeplinkFailureEvent.getErrorMessage(),
					deeplinkFailureEvent.getErrorCode(),
					deeplinkFailureEvent.getErrorDetails());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Set after super.onStart, which opens the launch gate for startActivity and the animated
		// helpers.
		isStarted = true;
	}

	@Override
	protected void onStop() {
		// Open dialogs are dismissed first; clearing the flag then blocks launches until the next
		// onStart.
		DialogUtils.dismissDialogs(this);

		isStarted = false;

		super.onStop();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();

		// Each user interaction is reported to the kiosk timeout manager.
		KioskTimeoutManager.getInstance().reportUserActivity();
	}

	public AddressLookup getGeocoder() {

		// A new DeviceInfoFactory is built from the base context on each call, so each request
		// gets its own AddressLookup.
		return new DeviceInfoFactory(this.getBaseContext()).createRequestInfo();
	}

	/**
	 * Returns null and restarts the home screen when no credentials are stored.
	 */
	public Credentials getCredentials() {
		Optional<Credentials> credentials = credentialsRepository.getCredentials();
		// The restart is started but control still returns here, so callers must handle the null.
		if (!credentials.isPresent()) {
			UiUtils.restartHome(this);
			return null;
		}

		return credentials.get();
	}

	public Queue<DialogCallback> getPendingDialogs() {
		return pendingDialogs;
	}

	/**
	 * @see DialogUtils#showMessageDialog
	 */
	public DialogCallback showErrorDialog(Throwable e, DialogInterface.OnClickListener okListener) {
		// A null or empty exception message is replaced by the generic server error string, and
		// the chosen message is logged in both branches.
		String message = TextUtils.isEmpty(e.getMessage()) ? getString(R.string.error_server) : e.getMessage();
		logger.error("showErrorDialog: message = " + message);

		// Inactive accounts get a two-button dialog: the first button goes through
		// InactiveAccountClickListener, which also receives okListener, and the cancel button
		// calls okListener directly.
		if (e instanceof AccountInactiveError) {
			return DialogUtils.showChoiceDialog(this,
							message,
							getString(R.string.contact_via),
							new InactiveAccountClickListener(this, okListener),
							getString(R.string.cancel),
							okListener,
                                     false);
		} else {
			return DialogUtils.showMessageDialog(this, message, okListener);
		}
	}

	public void startSlideActivity(final Intent intent) {
		// Passes dismissIsAllowed false, so the launch happens only if the activity is started.
		startSlideActivityIfAllowed(intent, false);
	}

	public void startSlideActivityIfAllowed(final Intent intent, final boolean dismissIsAllowed) {
		startActivityWithAnimation(intent, R.anim.start_activity_slide_enter, R.anim.start_activity_slide_exit, dismissIsAllowed);
	}

	public void startSlideActivityForResult(final Intent intent, int requestCode) {
		startActivityForResultWithAnimation(intent, requestCode, R.anim.start_activity_slide_enter, R.anim.start_activity_slide_exit);
	}

	protected void startActivityWithAnimation(final Intent intent, int enter, int exit, boolean dismissIsAllowed) {
		// dismissIsAllowed forces isStarted to true before the check, so the launch goes through
		// even from a stopped activity; the flag then stays true until the next onStop.
		if (dismissIsAllowed) {
			isStarted = true;
		}
		if (isStarted) {
			// startActivity repeats the isStarted check; the transition is overridden only when a
			// launch was attempted.
			startActivity(intent);
			overridePendingTransition(enter, exit);
		}
	}

	protected void startActivityForResultWithAnimation(final Intent intent, int requestCode, int enter, int exit) {
		// Only isStarted is checked here, so a false isStartAllowed does not open this path from a
		// stopped activity.
		if (isStarted) {
			startActivityForResult(intent, requestCode);
			overridePendingTransition(enter, exit);
		}
	}

	/**
	 * Subclasses override this and getExitAnimation to change the transition finish() plays.
	 */
	protected int getEnterAnimation() {
		return R.anim.finish_activity_slide_enter;
	}

	protected int getExitAnimation() {
		return R.anim.finish_activity_slide_exit;
	}

	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition must follow the finish call directly to apply to this closing.
		overridePendingTransition(getEnterAnimation(), getExitAnimation());
	}

	public void finishWithoutTransition() {
		// Calls super.finish directly, bypassing the override above and its closing transition.
		super.finish();
	}

	@Nullable
	public Long getCityId() {
		// Nullable: the saved city may carry no id, and the request builders pass it on as is.
		return getCity().getCityId();
	}

	public CoordinatePair getCurrentLocation() {
		try {
			// Fallback order: the last device location from BackgroundExecutor; else the saved
			// city centre if both coordinates are non-zero; else the default city's centre.
			// Example: with no last location, a saved centre of (40.7, 0) gives the default city,
			// because a zero in either coordinate counts as unset. Any exception in the try takes
			// the same centre-then-default path.
			Location location = BackgroundExecutor.getInstance().getLastLocation();

			if (location != null) {

				double latitude = location.getLatitude();
				double longitude = location.getLongitude();

				logger.debug("CHECK_CURRENT_LOCATION, Last known location: " + latitude + ", " + longitude);

				return new CoordinatePair(latitude, longitude);
			} else {
				if (getCity().getCityCenter().getLat() != 0 && getCity().getCityCenter().getLng() != 0) {
					logger.debug("CHECK_CURRENT_LOCATION, Last known location: " + getCity().getCityName());
					return getCity().getCityCenter();
				} else {
					logger.debug("CHECK_CURRENT_LOCATION, Last known location: NYC");
					return new CoordinatePair(FeatureFlags.DEFAULT_CITY.getCenter().getLatitude(), FeatureFlags.DEFAULT_CITY.getCenter().getLongitude());
				}
			}

		} catch (Exception e) {

		    if (getCity().getCityCenter().getLat() != 0 && getCity().getCityCenter().getLng() != 0) {
                logger.debug("CHECK_CURRENT_LOCATION, Exception, " + getCity().getCityCenter());
                return getCity().getCityCenter();
            } else {
                logger.debug("CHECK_CURRENT_LOCATION, Exception, NYC");
                return new CoordinatePair(FeatureFlags.DEFAULT_CITY.getCenter().getLatitude(), FeatureFlags.DEFAULT_CITY.getCenter().getLongitude());
            }
		}
	}

	public CityInfo getCity() {
		return cityRepository.getCity();
	}

	private String getAppsFlyerId() {
		// Lazily cached: fetched only while still empty and with the build flag on, so with the
		// flag off it stays null and no lookup is made.
		if (TextUtils.isEmpty(appsFlyerId) && FeatureFlags.BUILD.isAppsFlyerEnabled()) {
            appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID((Context) this);
        }

		return appsFlyerId;
	}

	public FeatureToggleRepository getFeatureToggleRepository() {
		return featureToggleRepository;
	}

	/**
	 * Empty hooks for subclasses; nothing in this class calls them.
	 */
	public void onSessionStart() {
		/**
		 * Override points for children
		 */
	}

	public void onSessionEnd() {

	}

	protected void updateLeanplumUserAttributes(PhoneUpdateRequest value) {
		Long cityId = getCityId();
		String appsFlyerId = getAppsFlyerId();

		// Attributes are pushed only for a non-null value that the repository reports as changed
		// against the current city id and AppsFlyer id.
		if (value != null && userInfoRepository.isUserInfoChanged(value, cityId, appsFlyerId)) {

			// Leanplum setup
			Map<String, Object> attributes = new HashMap<>();
			attributes.put("email", value.getContact().getEmail());
			attributes.put("first_name", value.getName().getFirstName());
			attributes.put("last_name", value.getName().getLastName());
			attributes.put("phone", value.getContact().getPhone());
			attributes.put("city_id".toLowerCase(), cityId);
			attributes.put("appsflyer_uid", appsFlyerId);

            Optional<Credentials> credentials = credentialsRepository.getCredentials();
			// rider_id is added only when credentials exist, which also keeps getCredentials()
			// from restarting the home screen.
			if (credentials.isPresent()) {
				attributes.put("rider_id", getCredentials().getId());
			}

			Leanplum.setUserAttributes(attributes);

		}
	}

    protected void saveUserInfoToMParticle(@Nullable PhoneUpdateRequest value) {
	    Long cityId = getCityId();
        String appsFlyerId = getAppsFlyerId();

        ThreadUtils.checkThread();
        MParticleUser currentUser = SafeCall.orNull(() ->
                MParticle.getInstance().Identity().getCurrentUser());

        // Same change check as the Leanplum method; when it passes and no current mParticle user
        // is available, the case is sent to the error reporter and logged instead of updating
        // anything.
        if (value != null && userInfoRepository.isUserInfoChanged(value, cityId, appsFlyerId)) {

            if (currentUser != null) {
                // The email identity is modified only when the user has no stored email or a
                // different one, reusing the user's existing CustomerId identity; the attributes
                // below are written every time the change check passes.
                if (currentUser.getUserAttributes().get("email") == null || !currentUser.getUserAttributes().get("email").equals(value.getContact().getEmail())) {

                    IdentityApiRequest request =
                            IdentityApiRequest.withUser(currentUser)
                                    .email(value.getContact().getEmail())
                                    .customerId(String.valueOf(
                                            currentUser.getUserIdentities().get(MParticle.IdentityType.CustomerId)))
                                    .build();

                    MParticle.getInstance().Identity().modify(request);

                    currentUser.setUserAttribute("email", value.getContact().getEmail());
                }

                currentUser.setUserAttribute("first_name", value.getName().getFirstName());
                currentUser.setUserAttribute("last_name", value.getName().getLastName());
                currentUser.setUserAttribute("phone", value.getContact().getPhone());
                currentUser.setUserAttribute("city_id", cityId);
                currentUser.setUserAttribute("appsflyer_uid", appsFlyerId);

                AccountManager accountManager = new AccountManager();
                GetAccountResponse response = accountManager.getAccountRepository().getAccountResponse();
                // active_viapass_name is set only when the saved account response has an active
                // subscription.
                Optional<ActiveSubscription> activeSubscription =
                        SafeCall.optional(() -> response.getRiderAccount().getActiveSubscription());
                if (activeSubscription.isPresent()) {
                    currentUser.setUserAttribute("active_viapass_name",
                            activeSubscription.get().getTitle());
                }

                // Add location
                Location location = new Location("gps");
                // The location from getCurrentLocation, including its city or default-city
                // fallback, becomes both the SDK location and a user attribute.
                location.setLatitude(getCurrentLocation().getLat());
                location.setLongitude(getCurrentLocation().getLng());

                MParticle.getInstance().setLocation(location);
                currentUser.setUserAttribute("location", location);

                if (credentialsRepository.getCredentials().isPresent()) {
                    currentUser.setUserAttribute("rider_id", credentialsRepository.getCredentials().get().getId());
                }

            } else {
                ViaRiderApplication.getInstance()
                        .getErrorReporter()
                        .logMessage("MParticleUser is null while saving user info");
                logger.error("MParticleUser is null");
            }
        }
    }

    protected void saveUserInfoIfChanged(PhoneUpdateRequest value) {
        if (value != null && userInfoRepository.isUserInfoChanged(value, getCityId(), getAppsFlyerId())) {
            // Each user-info helper runs the change check on its own; this one stores the value
            // with the current city id and AppsFlyer id.
            userInfoRepository.saveUserInfo(value, getCityId(), getAppsFlyerId());
        }
    }

    protected void setZendeskIdentity(PhoneUpdateRequest value) {
        // Sets an anonymous identity from the full name and email on every call, with no change
        // check.
        AnonymousIdentity.Builder builder = new AnonymousIdentity.Builder();
        builder.withNameIdentifier(value.getName().getFullName());
        builder.withEmailIdentifier(value.getContact().getEmail());
        Zendesk.INSTANCE.setIdentity(builder.build());
    }

	protected void setMerchantAccountId(Long ridersMerchantAccountId) {
        // Acts only when the merchant-account build flag is on; a null id is passed as an empty
        // string.
        if (FeatureFlags.BUILD.isMerchantAccountEnabled()) {
            c.d.a.a.a_2.b().a(
                    c.d.a.a.d.b_2.MERCHANT_ACCOUNT_ID,
                    ridersMerchantAccountId != null ? String.valueOf(ridersMerchantAccountId) : "");
        }
    }

	public static void setCachedId(Integer cachedId) {
		ViaRiderActivity.cachedId = cachedId;
	}

	protected Long getLastKnownRideId() {
		// Thin pass-throughs to RideDetailsRepository, which owns the stored value.
		return rideDetailsRepository.getLastKnownRideId();
	}

	protected void setLastKnownRideId(long lastKnownRideId) {
		rideDetailsRepository.setLastKnownRideId(lastKnownRideId);
	}

	/** Cost of the current ride (minor units) as the last heartbeat gave it; null without a ride. */
	private static Integer rideCost;

	protected static void setRideCost(Integer cost) {
		rideCost = cost;
    }

	/** Opens another screen of the app with the slide transition. */
	public void launchActivity(Intent intent) {
		startSlideActivity(intent);
	}

	/** The device and app details the requests carry. */
	protected AddressLookup getClientDetails() {
		return getGeocoder();
	}

	/** Opens a screen from a dialog shown over this one. */
	public void startActivityFromDialog(Intent intent) {
		launchActivity(intent);
	}
}
