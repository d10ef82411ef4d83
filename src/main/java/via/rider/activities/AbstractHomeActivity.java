/*
 * Runs the splash screen that gathers startup data and then sends the rider either to MapActivity
 * or to the sign-up and educational screens. onCreate shows the splash fragment and asks for
 * location permission, then checkCityAndStart starts several network calls: account, heartbeat,
 * feature toggles, rider configuration and an optional Leanplum load. Each call marks a named
 * action on an SdkMonitorPlacementTask, and this activity is registered as that task's observer.
 * RxJava timers force any action that has not finished within its timeout, so a slow call cannot
 * hold the splash forever. update() then picks the next screen from the ride status and
 * credentials, and startActivityAfterDelay keeps the splash visible for a minimum time measured
 * from startTimestamp.
 */
package via.rider.activities;

import android.animation.Animator;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import me.leolin.shortcutbadger.ShortcutBadger;
import via.rider.ViaRiderApplication;
import via.rider.analytics.EventTracker;
import via.rider.analytics.event.app.AppLaunchedEvent;
import via.rider.data.SplashConfig;
import via.rider.fragments.HomePagerFragment;
import via.rider.fragments.SplashFragment;
import via.rider.frontend.ConfigFeature;
import via.rider.frontend.RetryPolicy;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CannotAcquireLockError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.AccountRequest;
import via.rider.frontend.request.BaseNetworkRequest;
import via.rider.frontend.request.FeatureToggleRequest;
import via.rider.frontend.response.FeatureToggleResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.AccountResponse;
import via.rider.helpers.device.DeviceIdReporter;
import via.rider.manager.ApiConnector;
import via.rider.config.FeatureFlags;
import via.rider.managers.RideApi;
import via.rider.manager.SdkMonitorPlacementTask;
import via.rider.model.FailureInvestigation;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.RideState;
import via.rider.model.UserHelpInfo;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.util.AppInboxBadgeHelper;
import via.rider.util.DeviceInfoFactory;
import via.rider.util.DialogUtils;
import via.rider.util.Analytics;
import via.rider.util.LocationUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.Optional;
import via.rider.util.PermissionHelper;
import via.rider.util.SafeCall;

import viavan.rider.R;

/**
 * Splash entry screen: loads the startup data and then routes to the map or to the sign-up flow.
 */
public abstract class AbstractHomeActivity extends ViaRiderActivity implements Observer {

    protected static final Logger logger = Logger.forClass(AbstractHomeActivity.class);

    /**
     * Request code passed to PermissionHelper; onRequestPermissionsResult forwards only results
     * that carry this code.
     */
    private static final int PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * Tracks the named startup actions. It is created fresh on each city check and set to null
     * once the next screen starts, so every performAction call below is guarded against null and
     * later callbacks have no effect.
     */
    protected SdkMonitorPlacementTask actionObserver;
    /**
     * Fragment now in R.id.fragment_container; when it is the added splash fragment, the switch to
     * the educational screen uses the splash's shared-element transition.
     */
    private Fragment currentFragment;
    /**
     * Set from the heartbeat response; update() reads it to choose the map state, and
     * openMapActivity forwards it as an extra.
     */
    protected RideStatus rideStatus;
    protected RideDetails currentRideDetails;
    protected UserHelpInfoRepository userHelpInfoRepository;
    private MainActionsRepository mainActionsRepository;
    private PermissionHelper permissionHelper = new PermissionHelper();
    private Optional<String> messageToRider = Optional.empty();
    /**
     * Read from the "is_login" extra and also set by startLoginSignUp, which makes a second call
     * return early; while true it skips the permission prompt, the city check and
     * connection-failure resolution.
     */
    protected boolean isLoginFlow = false;
    /**
     * Set when a heartbeat fails with AuthError, or at start when the intent is a login flow and
     * no logout was recorded; showEducationalScreen shows the auth-error dialog once and clears
     * it.
     */
    private boolean pendingAuthError = false;
    public SplashFragment homeFragment = new SplashFragment();
    private HomePagerFragment educationalFragment = new HomePagerFragment();
    /**
     * Ride info kept from an ACCEPTED heartbeat so openMapActivity can start the map between the
     * pickup and the vehicle; it is cleared after each use.
     */
    protected RideInfo originRideInfo = null;
    private boolean isLogout;
    /**
     * True only when the start intent carries the after-login extra set to true; together with
     * isLoginFlow it skips the permission prompt and the login_success event.
     */
    private boolean isAfterLogin =false;

    /**
     * Profile deeplink taken from the start intent; it is routed to SignUpActivity or passed on to
     * MapActivity, and cleared once sent to sign-up.
     */
    private ProfileDeeplink profileDeeplink;

    private void checkCityAndStart() {
        // The callback receives whether a city is available. When none is available, update(null,
        // null) routes at once without any network calls.
        requestLocationThen(isCityAvailable -> {
            logger.d("IGetCityResponse : " + isCityAvailable);
            if (!isCityAvailable) {
                update(null,null);
                return;
            }
            Optional<Credentials> credentials = credentialsRepository.getCredentials();

            // Starts the splash pulse animation while the requests run.
            clearSplashFragment();
            // A new tracker replaces any earlier one, so a repeat call from onNewIntent does not
            // reuse actions already marked on the old tracker.
            actionObserver = new SdkMonitorPlacementTask();
            logger.d("BOOK_FLOW, add observer");
            actionObserver.addObserver(this);
            // Three branches follow: logged in and online runs the full startup, logged in and
            // offline opens the map in offline mode, and logged out and online fetches only
            // toggles and configuration. With neither credentials nor network, none of them runs.
            actionObserver.setRequestActions(new RequestActions(this, credentials));
            if (credentials.isPresent() && NetworkUtils.isNetworkConnected(getBaseContext())) {
                // Get account data.
                Optional<?> accountOptional = SafeCall.call(() -> ViaRiderApplication.getInstance().getSettingsManager().getAccount());
                if (!accountOptional.isPresent()) {
                    // Sent only when no cached account is present. On success the account is
                    // cached in the settings manager; a failure is only logged and does not hold
                    // up startup.
                    BaseNetworkRequest request = new AccountRequest(credentials.get(), getCityId(), getGeocoder(), false, account -> {
                        logger.d("HomeActivity: account received.");
                        ViaRiderApplication.getInstance().getSettingsManager().setAccount(account);
                    }, error -> logger.d("HomeActivity: can't get account.", error));
                    request.send();
                }
                ApiConnector.getInstance().register(this);

                if (FeatureFlags.integrations.isAppsFlyerEnabled()) {
                    // Tags AppsFlyer data with the rider's account id, converted to a string.
                    AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(credentials.get().getId()));
                }

                /* check if there is a ride in progress. */
                Long rideId = (Long) rideRepository.getRideId().orElse(null); // do not use the 'get' method directly as it might be empty
                logger.d(String.format("ride ID: %s", rideId));

                if (rideId == null) {
                    UserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(credentials.get().getId());
                    if (userHelpInfo != null && userHelpInfo.getRideId() != -1L) {
                        Long possibleRideId = userHelpInfo.getRideId();
                    }
                }
                logger.d("1CLICK_STEP2, send Heartbeat");
                // Sends the heartbeat with a retry policy that has no initial delay, a constant
                // multiplier of 1 and at most 3 retries. Both listeners end up marking
                // "actionHeartbeat", and that is how the tracker learns the heartbeat finished.
                RideApi.getInstance().sendHeartbeat(
                        getBaseContext(),
                        credentials.get(),
                        true,
                        getCityId(),
                        null,
                        null,
                        false,
                        new FailureInvestigation(this.getClass(), "sendRequests"),
                        10000L,
                        RetryPolicy.newBuilder()
                                .withInitialDelay(0)
                                .withRetryMultiplier(1)
                                .withMaxRetries(3)
                                .build(),
                        new HeartBeatResponseListener(),
                        new HeartBeatErrorListener()
                );

                // Each fetch marks its own action when it completes; the two timers started just
                // after it force the same actions after 5 seconds if a reply has not come by then.
                fetchFeatureToggles();
                fetchRiderConfiguration();

                startTimedAction("actionFetchFeatureToggles");
                startTimedAction("actionRiderConfig");


                if (FeatureFlags.integrations.isLeanplumEnabled()) {
                    if (actionObserver != null) {
                        // Registers the Leanplum action with the tracker before its timer starts,
                        // so the tracker waits for this action.
                        actionObserver.prepareAction("actionLeanplumVariablesLoad");
                        Long leanplumVariablesRequestTimestemp = ViaRiderApplication.getInstance().getAppStartTimeMillis();
                        Long timeout = 5000L;
                        if (leanplumVariablesRequestTimestemp == null) {
                            logger.d("leanplum variables leanplumVariablesRequestTimestemp=null - taking maximum time");
                        } else {
                            // Gives the Leanplum load 5000 ms in total, counted from app start.
                            // For example, if the app started 1200 ms ago, the timer gets 3800 ms.
                            // If more than 5000 ms have passed, the value is negative and the Rx
                            // timer fires at once.
                            timeout -= (System.currentTimeMillis() - leanplumVariablesRequestTimestemp);
                            logger.d("leanplum variables - taking time difference between total time and time already passed: " + timeout + " millis");
                        }
                        startTimedAction("actionLeanplumVariablesLoad", timeout);
                    }
                }

            } else if (credentials.isPresent() && !NetworkUtils.isNetworkConnected(getBaseContext())) {
                // Offline with credentials: opens the map with no ride state and isOnline false,
                // which adds the no-internet extra.
                openMapActivity(null, null, false, false);
            } else if (NetworkUtils.isNetworkConnected(getBaseContext())) {
                // Logged out: no heartbeat or account request is sent, only toggles and
                // configuration with their fallback timers.
                startTimedAction("actionFetchFeatureToggles");
                startTimedAction("actionRiderConfig");
                fetchRiderConfiguration();
                fetchFeatureToggles();
            }
        }, new FailureInvestigation(this.getClass(), "sendRequests"));
    }

    private void startTimedAction(String action) {
        // Default fallback timeout: 5 seconds, converted to 5000 ms.
        startTimedAction(action, TimeUnit.MILLISECONDS.convert(5L, TimeUnit.SECONDS));
    }

    /**
     * Created in onCreate, so startTimedAction must not run before onCreate. The list holds every
     * fallback timer until cancelPendingActions disposes it.
     */
    private List<Disposable> pendingActions;

    /* Performs the action after the timeout if it has not been performed by then. */
    private void startTimedAction(String action, long timeoutMillis) {
        logger.d("startTimerBulkAction for " + action + " for " + timeoutMillis / 1000 + " seconds");

        // The timer result is delivered on the main thread, and the action is performed only if
        // the tracker still exists and the action has not already been marked. A reply that
        // arrives first leaves the timer with nothing to do.
        pendingActions.add(io.reactivex.Observable.timer(timeoutMillis, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    if (actionObserver != null) {
                        logger.d("Action " + action + " is delayed, skipping it");
                        if (!actionObserver.isActionPerformed(action)) {
                            actionObserver.performAction(action);
                            logger.d("Action " + action + " finished");
                        }
                    }
                }));
    }

    /**
     * Called from update() and onDestroy, so no fallback fires after routing has happened or after
     * the activity is gone.
     */
    private void cancelPendingActions() {
        if (pendingActions != null) {
            for (Disposable sub : pendingActions) {
                if (!sub.isDisposed()) {
                    sub.dispose();
                }
            }
            pendingActions.clear();
        }
    }

    private void setSplashFragmentEnabled(boolean isEnabled) {
        // Refreshes the splash with false after a configuration error and with true after the
        // account arrives.
        if (homeFragment != null) {
            homeFragment.refreshSplash(isEnabled);
        }
    }

    /**
     * Forwards the heartbeat reply to onHeartBeatResponse so subclasses can override how it is
     * handled.
     */
    private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {
            onHeartBeatResponse(response);
        }
    }

    protected void onHeartBeatResponse(HeartBeatResponse response) {
        logger.w("OnHeartBeatResponse.onResponse");

        RideDetails details = response.getCurrentRideDetails();
        // Any ride in the reply has its id saved before the status checks below.
        if (details != null) {
            logger.d("BOOK_FLOW, OnHeartBeatResponse, save rideId");
            rideRepository.save(details.getRideId());
        }
        // A ride still waiting for a driver opens the map at once, passing the supplier, with
        // isOnline true; MapActivity also gets startFromSplash for this state.
        if (response.getPendingRideStatus() != null &&
                response.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER)) {

            /* found pending ride - start MapActivity and pass it, in order to be able to continue waiting there. */
            openMapActivity(RideState.SEARCHING_FOR_DRIVER, response.getRideSupplier(), true, false);
        } else if (details != null && details.getRideStatus() != null) {
            // Only an ACCEPTED ride keeps its ride info for the midpoint location; a BOARDED ride
            // does not.
            if (details.getRideStatus() == RideStatus.ACCEPTED && details != null) {
                originRideInfo = details.getRideInfo();
            }

            // do not use the 'get' method of rideRepository directly as it might be empty
            if (rideRepository.getRideId().orElse(null) == null &&
                    (details.getRideStatus() == RideStatus.ACCEPTED ||
                            details.getRideStatus() == RideStatus.BOARDED)) {

                logger.d("BOOK_FLOW, save rideId 1");
                rideRepository.save(details.getRideId());

            } else {
                Optional<Credentials> credentials = credentialsRepository.getCredentials();
                if (credentials.isPresent()) {
                    long accountId = credentials.get().getId();
                    UserHelpInfo helpInfo = userHelpInfoRepository.getUserHelpInfoById(accountId);
                    if (helpInfo != null) {
                        helpInfo.setRideId(-1L);
                        userHelpInfoRepository.updateUserHelpInfo(accountId, helpInfo);
                    }
                }
            }

            // Stored for update(), which opens the accepted-ride map for ACCEPTED or BOARDED and
            // the plain map for any other status.
            rideStatus = details.getRideStatus();
            currentRideDetails = response.getCurrentRideDetails();
        } else {
            logger.d("BOOK_FLOW, OnHeartBeatResponse, mRideRepository.drop()");
            // No current ride and no pending search: the stored ride id is dropped.
            rideRepository.drop();
        }

        if (actionObserver != null) {
            // Marked on every success path; HeartBeatErrorListener marks it on failure too, so the
            // tracker never waits on a heartbeat that has ended.
            actionObserver.performAction("actionHeartbeat");
        }
    }

    private void fetchFeatureToggles() {
        Optional<Credentials> credentials = credentialsRepository.getCredentials();
        // Logged-out riders send the request with null credentials.
        BaseNetworkRequest request = new FeatureToggleRequest(credentials.isPresent() ? credentials.get() : null,
                getCityId(),
                getGeocoder(),
                ConfigFeature.SUPPORTED_PAYMENT_METHODS,
                (FeatureToggleResponse featureToggleResponse) -> {
                    logger.d("Feature toggles onResponse.");
                    featureToggleRepository.save(featureToggleResponse);

                    RiderConfigurationRepository repository = RiderConfigurationRepository.getInstance(getBaseContext());
                    // With the inbox disabled, the app badge is cleared to 0; otherwise unread
                    // inbox messages are counted.
                    if (!repository.isInboxEnabled()) {
                        AppInboxBadgeHelper.setAppBadge(0);
                    } else {
                        AppInboxBadgeHelper.countUnreadInboxMessages();
                    }

                    if (actionObserver != null) {
                        actionObserver.performAction("actionFetchFeatureToggles");
                    }
                }, (APIError error) -> {
                    logger.e("Feature toggles onErrorResponse: " + error.getMessage());
                    Analytics.logEvent("feature_toggle_api_failure");
                    // On failure, default passenger limits are stored and the action is still
                    // marked, so startup continues without toggles.
                    featureToggleRepository.setDefaultMaxPassengersCount();
                    if (actionObserver != null) {
                        actionObserver.performAction("actionFetchFeatureToggles");
                    }
                });

        request.setFailureInvestigation(
                new FailureInvestigation(this.getClass(), "requestFeatureToggles"));

        request.send();
    }

    private void requestPermissionsIfNeeded() {
        // After login, or during the login flow, no permission prompt is shown and the code goes
        // straight on.
        if ( isAfterLogin || isLoginFlow){
            proceedAfterPermissions();
        }else {
            logger.d("AbstractHomeActivity : requestPermissionsIfNeeded()");
            // The callback ignores which permissions were granted or denied; startup continues
            // either way.
            permissionHelper.requestPermissions(this, PERMISSIONS_REQUEST_LOCATION, (requestCode, granted, denied) -> {
                proceedAfterPermissions();
            }, PermissionHelper.LOCATION_PERMISSIONS);
        }
    }

    private void proceedAfterPermissions() {
        // The login flow shows its own screens, so the city check and network startup are skipped.
        if (isLoginFlow) {
            return;
        }
        checkCityAndStart();
    }

    private void showEducationalScreenFromDeeplink(){
        logger.d("showEducationalScreenAfterDeeplink()");
        // Opens sign-up with the profile deeplink and then shows the educational screen under it.
        // Clearing the field stops openMapActivity from forwarding the same deeplink later.
        Intent signUpActivity = new Intent(this, SignUpActivity.class);
        signUpActivity.putExtra("is_idm_login_extra", false);
        signUpActivity.putExtra("profile_deeplink_extra", profileDeeplink);
        startSlideActivity(signUpActivity);
        profileDeeplink = null;
        showEducationalScreen();
    }

    private void showEducationalScreen() {
        logger.d("goToEducationalScreen()");
        // Shows the pending auth-error dialog once, then clears the flag.
        if (pendingAuthError) {
            pendingAuthError = false;
            DialogUtils.showDialog(AbstractHomeActivity.this,
                    this.getResources().getString(R.string.auth_error_msg),
                    new AuthErrorDialogListener(this));
        }
        // Clears the stored logout flag, so a later launch treats this start as a normal one.
        mainActionsRepository.setLogout(false);

        if (!isFinishing()) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // The shared-element transition from the splash is added only when the splash is
            // currently added; the educational pager is reset first.
            if (currentFragment != null && currentFragment instanceof SplashFragment && currentFragment.isAdded()) {
                logger.d("updateFragmentTransaction");
                educationalFragment.reset();
                homeFragment.addSharedElements(transaction);
            }

            currentFragment = educationalFragment;
            transaction.replace(R.id.fragment_container, currentFragment);
            if (!isFinishing() && !isActivityDestroyed()) {
                // The commit allows state loss, so it does not throw after onSaveInstanceState.
                // executePendingTransactions then applies the fragment change at once instead of
                // waiting for a later frame.
                transaction.commitAllowingStateLoss();
                manager.executePendingTransactions();
            }
        }
    }


    private void clearSplashFragment() {
        // Pulses only while the splash fragment is on screen.
        if (currentFragment != null && currentFragment instanceof SplashFragment && currentFragment.isAdded()) {
            homeFragment.startPulse();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the auto-deeplink screen returns, startup resumes with the permission step.
        if (requestCode == getResources().getInteger(R.integer.AutoDeeplinkRequestCode)) {
            requestPermissionsIfNeeded();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        logger.d("1CLICK_STEP2, onCreate() Splash");
        // Draws the layout under the status bar, full screen; the container below is told not to
        // pad for the system windows.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        findViewById(R.id.llMain).setFitsSystemWindows(false);

        // Must be created before any code path can call startTimedAction.
        pendingActions = new ArrayList<>();

        SplashConfig featureToggles = FeatureFlags.getConfig();
        if (featureToggles != null &&
                !TextUtils.isEmpty(featureToggles.getCommonConfigs().getBackgroundStartColor())) {
            // When the configuration has a background start color, the status bar is made
            // transparent so that color shows through.
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
        }
        ViaRiderApplication.getInstance().getVerifiedPhones().reset();
        mainActionsRepository = new MainActionsRepository(this);
        userHelpInfoRepository = new UserHelpInfoRepository(this);


        logger.d("INBOX_CHECK_BADGE, Hide for starters, HomeActivity");
        ShortcutBadger.applyCount(ViaRiderApplication.getInstance(), 0);

        isLoginFlow = getIntent().getBooleanExtra("is_login", false);
        logger.d("create login: " + isLoginFlow);

        // A recorded logout suppresses the auth-error dialog; otherwise a login-flow start shows
        // it on the educational screen.
        if (mainActionsRepository.isLogout()) {
            isLogout = true;
        } else {
            pendingAuthError = isLoginFlow;
        }

        if (getIntent().hasExtra("profile_deeplink_extra")){
            profileDeeplink = getIntent().getParcelableExtra("profile_deeplink_extra");
            // The extra is removed from the intent so the deeplink is not handled a second time
            // when the same intent is read again.
            getIntent().removeExtra("profile_deeplink_extra");
        }else{
            profileDeeplink = null;
        }

        if (FeatureFlags.integrations.isAppsFlyerEnabled()) {
            AppsFlyerLib.getInstance().sendDeepLinkData(this);
        }

        boolean isLoggedIn = credentialsRepository.getCredentials().isPresent();
        EventTracker.track(new AppLaunchedEvent(isLoggedIn));

        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        /* Get messageToRider passed in the start intent as extra. */
        if (getIntent().hasExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA")) {
            this.messageToRider = Optional.of(getIntent().getStringExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA"));
        }

        if(getIntent().hasExtra("via.rider.activities.AbstractHomeActivity.IS_AFTER_LOGIN_EXTRA")){
            isAfterLogin = getIntent().getBooleanExtra("via.rider.activities.AbstractHomeActivity.IS_AFTER_LOGIN_EXTRA", false);
        }

        /* Check that the activity is using the layout version with the fragment_container. */
        if (findViewById(R.id.fragment_container) != null) {

            /* However, if we're being restored from a previous state, then we don't need to do anything and should return or else we could end up with overlapping fragments. */
            if (savedInstanceState != null) {
                // A restored activity already has its fragments, so onCreate stops here. This also
                // skips the permission request and the rest of startup below.
                return;
            }

            /* Create a new Fragment to be placed in the activity layout. */
            if (!isFinishing()) {
                currentFragment = homeFragment;
                getSupportFragmentManager()
                        .beginTransaction().add(R.id.fragment_container, currentFragment)
                        .commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
        }

        // A launcher relaunch onto an existing task closes this copy rather than starting a second
        // splash.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            logger.d("CHECK_PLAYSTORE, finish activity");
            finish();
        }

        if (getIntent() != null && getIntent().hasExtra("via.rider.activities.AbstractHomeActivity.DEEPLINK_MESSAGE_EXTRA")) {
            String message = getIntent().getStringExtra("via.rider.activities.AbstractHomeActivity.DEEPLINK_MESSAGE_EXTRA");
            // The deeplink message is removed from the intent after being read, so it is shown
            // once; an empty message shows no dialog.
            getIntent().removeExtra("via.rider.activities.AbstractHomeActivity.DEEPLINK_MESSAGE_EXTRA");

            if (!TextUtils.isEmpty(message)) {
                DialogUtils.showDialog(AbstractHomeActivity.this, message);
            }
        }

        new DeviceIdReporter(this).report(DeviceInfoFactory.getAndroidId(this));
        // Sets the baseline time used by startActivityAfterDelay and startLoginSignUp to keep the
        // splash visible for a minimum time.
        resetStartTimestamp();

        // The login flow shows its screens directly. requestPermissionsIfNeeded then reaches
        // proceedAfterPermissions, which returns early because isLoginFlow is set.
        if (isLoginFlow) {
            showLoginOrEducational();
        }
        requestPermissionsIfNeeded();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the fallback timers so none of them acts on a destroyed activity.
        cancelPendingActions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reruns the city check and startup when a new intent asks for it; the extra is removed so
        // the same intent does not trigger the check again.
        if (intent.getBooleanExtra("call_get_city_param", false)) {
            logger.d("onNewIntent call get city");
            intent.removeExtra("call_get_city_param");
            checkCityAndStart();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
            // Only location-request results go to PermissionHelper, which then calls the callback
            // given in requestPermissionsIfNeeded.
            permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the splash fragment with no completion listener.
        homeFragment.dismiss((Animator.AnimatorListener) null);
    }

    /**
     * Called when all startup actions are done; opens the next screen.
     *
     * @param observable the action observer, or null when called directly
     * @param args       is always null
     */
    @Override
    public void update(Observable observable, Object args) {

        if (observable != null) {
            logger.d("Observable update() was called");
        } else {
            logger.d("Observable update() was called for null observer");
        }

        // Stops the remaining fallback timers, so they do not mark actions after routing has
        // started.
        cancelPendingActions();

        if (rideStatus != null) {
            // The ride status from the heartbeat wins. ACCEPTED or BOARDED opens the accepted-ride
            // map, and any other status opens the plain map. With no status, a logged-out rider
            // goes to login or sign-up and a logged-in rider goes to the plain map.
            switch (rideStatus) {
                case ACCEPTED:
                case BOARDED:
                    openMapActivity(RideState.ACCEPTED_RIDE, false);
                    break;
                default:
                    openMapActivity(RideState.NONE, false);
                    break;
            }
        } else {
            if (!credentialsRepository.getCredentials().isPresent()) {
                startLoginSignUp();
            } else {
                openMapActivity(RideState.NONE, false);
            }
        }
    }

    @Override
    public void onRiderConfigError(APIError error) {
        super.onRiderConfigError(error);
        if (actionObserver != null) {
            // A configuration failure still marks the action so startup is not blocked, and the
            // splash is refreshed with false.
            actionObserver.performAction("actionRiderConfig");
        }
        setSplashFragmentEnabled(false);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        super.onConnectionFailed(connectionResult);
        logger.e("onConnectionFailed()");
        if (isLoginFlow) {
            return;
        }

        // Asks Play services to resolve the connection problem when it offers a way to; a failure
        // to start that resolution is only logged.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.e("connection failed: " + e);
            }
        }
    }

    private class HeartBeatErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            // The heartbeat action is marked before the error is inspected, so the tracker moves
            // on whatever the error type.
            if (actionObserver != null) {
                actionObserver.performAction("actionHeartbeat");
            }

            try {
                // Rethrowing the error lets the catch blocks sort it by type. They go from
                // specific types to APIError, which catches anything not matched earlier.
                throw error;
            } catch (AuthError e) {
                // The auth-error flag is set so the educational screen shows the auth dialog, and
                // AuthErrorHandler takes over.
                pendingAuthError = true;
                AuthErrorHandler.handle(AbstractHomeActivity.this, e);
            } catch (UnsupportedAppVersion e) {
                logger.e("AbstractHomeActivity.OnHeartBeatError UnsupportedAppVersion: " + e.getMessage());
            } catch (CannotAcquireLockError e) {
                logger.e("AbstractHomeActivity.OnHeartBeatError CannotAcquireLockError: " + CannotAcquireLockError.class.toString() + ": " + e.getMessage());
                // A lock error opens the map directly, dropping any stored ride id first.
                openMapActivityAfterError();
            } catch (TException e) {
                logger.e("AbstractHomeActivity.OnHeartBeatError TException: " + e.getMessage());
                // A TException shows an error dialog with no follow-up action; any other APIError
                // opens the map when its dialog button is pressed.
                showErrorDialog(e, null);
            } catch (APIError e) {
                logger.e("AbstractHomeActivity.OnHeartBeatError APIError: " + e.getClass().toString() + ": " + e.getMessage());
                showErrorDialog(e, (dialog, which) ->
                        openMapActivityAfterError());
            }
        }
    }

    protected void openMapActivityAfterError() {
        logger.d("BOOK_FLOW, startMapActivity, drop");
        // The stored ride id is dropped, and the map opens with no ride state in online mode.
        rideRepository.drop();
        openMapActivity(null, false);
    }

    protected void openMapActivity(RideState state, boolean waitingForDriver) {
        // Shorthand for an online start with no ride supplier.
        openMapActivity(state, null, true, waitingForDriver);
    }

    protected void openMapActivity(RideState state, RideSupplier rideSupplier, boolean isOnline, boolean waitingForDriver) {
        logger.d("ViaRiderApplication, trying open MapActivity");
        Intent startMapActivity = new Intent(AbstractHomeActivity.this, MapActivity.class);
        // The new task replaces this one, so the splash is not left on the back stack.
        startMapActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The state, ride-status and searching extras, and the in-ride analytics, are added only
        // when a ride state is given.
        if (Optional.ofNullable(state).isPresent()) {
            startMapActivity.putExtra("via.rider.activities.MapActivity.RIDER_STATUS_EXTRA", state.toString());
            startMapActivity.putExtra("isViaVanWaitingForDriver", waitingForDriver);

            if (rideStatus != null) {
                startMapActivity.putExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA", rideStatus.toString());
            }
            if (state.equals(RideState.SEARCHING_FOR_DRIVER)) {
                startMapActivity.putExtra("startFromSplash", true);
            }

            if (state.equals(RideState.ACCEPTED_RIDE)) {
                if (riderConfigurationRepository.isInboxEnabled()) {
                    // The in-ride launch event records whether unread inbox messages exist; with
                    // the inbox disabled, the event is logged without that attribute.
                    int unreadCount = AppInboxBadgeHelper.countUnreadInboxMessages();
                    Analytics.logEventWithAttribute("Launched app during a ride",
                            "is_unread_msgs",
                            unreadCount > 0 ? "yes" : "no",
                            MParticle.EventType.Other);
                    logger.d("INBOX_CHECK, EVENT_APP_LAUNCH_IN_RIDE" + " = " + unreadCount);
                } else {
                    Analytics.logEvent("Launched app during a ride");
                }
            }
        }

        /* Add the 'messageToRider' as extra if it's filled. */
        if (messageToRider.isPresent()) {
            startMapActivity.putExtra("via.rider.activities.MapActivity.MESSAGE_TO_RIDER_EXTRA", messageToRider.get());
        }

        if (!isOnline) {
            startMapActivity.putExtra("via.rider.activities.MapActivity.EXTRA_START_NO_INTERNET", true);
        }

        if (rideSupplier != null) {
            startMapActivity.putExtra("rideSupplier", rideSupplier);
        }

        startMapActivity.putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT",
                getIntent().getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false));

        // With an accepted ride's origin and vehicle location known, the map starts at the
        // great-circle midpoint between them (fraction 0.5). Otherwise it starts at the current
        // location. If either point fails to convert to LatLng, no location extra is added.
        if (originRideInfo != null
                && originRideInfo.getOrigin() != null
                && originRideInfo.getVanInfo().getCurrentLocation() != null
                && originRideInfo.getVanInfo().getCurrentLocation().getLatlng() != null) {
            LatLng from = LocationUtils.toLatLng(originRideInfo.getOrigin().getLatlng());
            LatLng to = LocationUtils.toLatLng(originRideInfo.getVanInfo().getCurrentLocation().getLatlng());

            if (from != null && to != null) {
                LatLng latLng = SphericalUtil.interpolate(from, to, 0.5);
                startMapActivity.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", latLng.latitude);
                startMapActivity.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", latLng.longitude);
                logger.d("CHECK_CURRENT_LOCATION, put extra location_1: " + latLng.latitude + ", " + latLng.longitude);
            }
        } else {
            CoordinatePair latlng = getCurrentLocation();
            startMapActivity.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", latlng.getLat());
            startMapActivity.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", latlng.getLng());
            logger.d("CHECK_CURRENT_LOCATION, put extra location_2: " + latlng.getLat() + ", " + latlng.getLng());
        }

        // A proposal deeplink takes precedence over a "page" deeplink. Within a page deeplink,
        // promo_code takes precedence over purchase_subscription_id.
        if (getIntent().hasExtra("proposal_deeplink_extra")) {
            ProposalDeeplink deeplink = getIntent().getParcelableExtra("proposal_deeplink_extra");
            startMapActivity.putExtra("proposal_deeplink_extra", deeplink);
        } else if(getIntent().hasExtra("page")){// normal deeplink
            startMapActivity.putExtra("page", getIntent().getStringExtra("page"));
            if(getIntent().hasExtra("promo_code")) {
                startMapActivity.putExtra("promo_code", getIntent().getStringExtra("promo_code"));
            }else if(getIntent().hasExtra("purchase_subscription_id")) {
                startMapActivity.putExtra("purchase_subscription_id", getIntent().getStringExtra("purchase_subscription_id"));
            }

        }

        if(getIntent().hasExtra("~campaign")){
            startMapActivity.putExtra("~campaign",getIntent().getStringExtra("~campaign"));
        }


        // Cleared so a later call does not reuse this ride's location.
        originRideInfo = null;
        if (profileDeeplink != null){
            startMapActivity.putExtra("profile_deeplink_extra", profileDeeplink);
        }

        // login_success is logged only when this start is neither a login flow nor an after-login
        // start.
        if( !isAfterLogin && !isLoginFlow) {
            Analytics.logEventWithAttributes("login_success", MParticle.EventType.Other, new LoginSuccessAttributes(this));
        }
        startActivityAfterDelay(startMapActivity);
    }

    public boolean isLogout() {
        return isLogout;
    }

    /**
     * Keeps the splash up for at least getDelayMillis() after startTimestamp. For example, with a
     * 500 ms minimum and 200 ms elapsed, the activity starts after 300 ms; with 800 ms elapsed,
     * the wait is -300 and it starts at once. Both paths return early if the activity is finishing
     * or the next screen has already started, and both clear the tracker so late callbacks do
     * nothing.
     */
    protected void startActivityAfterDelay(Intent intent) {
        long delayMillis = getDelayMillis();
        long currentTimeInMillis = System.currentTimeMillis();
        long difference = currentTimeInMillis - startTimestamp;
        long timeToWaitInMillis = delayMillis - difference;

        if (timeToWaitInMillis < 0) {
            if (isFinishing() || nextScreenStarted) {
                return;
            }
            logger.w("startActivityAfterDelayPassed startActivity, intent = " + intent.toString());
            actionObserver = null;
            nextScreenStarted = isStarted;
            /* overridePendingTransition(0, 0) disables the transition animation. */
            startActivity(intent);
            // Only the immediate path turns off the transition animation; the delayed path keeps
            // the default transition.
            overridePendingTransition(0, 0);
        } else {
            logger.d("MapActivity starting after " + timeToWaitInMillis + "ms delay");
            new Handler().postDelayed(() -> {
                if (isFinishing() || nextScreenStarted) {
                    logger.w("startActivityAfterDelayPassed not starting Activity, isFinishing=true");
                    return;
                }
                logger.w("startActivityAfterDelayPassed startActivity, postDelayed. intent = " + intent.toString());
                actionObserver = null;
                nextScreenStarted = isStarted;
                startActivity(intent);
            }, timeToWaitInMillis);
        }
    }

    private boolean isActivityDestroyed() {
        // isDestroyed exists only from API 18, so on older systems the activity is assumed not
        // destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return this.isDestroyed();
        } else {
            return false;
        }
    }

    /**
     * When true, getDelayMillis returns 1000 ms; otherwise it returns 500 ms.
     */
    private boolean useShortDelay;
    /**
     * Wall-clock time set by resetStartTimestamp in onCreate, used to measure how long the splash
     * has been shown.
     */
    private long startTimestamp;
    /** Set once the map is started, so a later update() (each configuration answer's splash refresh) opens no second one. */
    private boolean nextScreenStarted;

    public void setShortDelay() {
        this.useShortDelay = true;
    }

    public void resetStartTimestamp() {
        logger.d("resetStartTimestamp()");
        this.startTimestamp = System.currentTimeMillis();
    }

    private long getDelayMillis() {
        // Minimum splash time in milliseconds, used by startActivityAfterDelay and
        // startLoginSignUp.
        return useShortDelay ? 1000 : 500;
    }

    @Override
    public void onAccountReceived(AccountResponse config) {
        super.onAccountReceived(config);
        if (actionObserver != null) {
            // The rider-configuration action is marked on both the success path (here) and the
            // error path (onRiderConfigError); success refreshes the splash with true.
            actionObserver.performAction("actionRiderConfig");
        }
        setSplashFragmentEnabled(true);
    }

    public void showLoginOrEducational() {
        // A pending profile deeplink goes to sign-up first; otherwise the educational screen is
        // shown.
        if (profileDeeplink != null){
            showEducationalScreenFromDeeplink();
        }else {
            if (currentFragment != null && currentFragment instanceof SplashFragment && currentFragment.isAdded()) {
                showEducationalScreen();
            } else {
                showEducationalScreen();
            }
        }
    }

    public void startLoginSignUp() {
        if (isLoginFlow) {
            return;
        }
        // Setting the flag first makes any later call return early, so login or sign-up is shown
        // once.
        isLoginFlow = true;
        long currentTimeInMillis = System.currentTimeMillis();
        long delayMillis = getDelayMillis();
        long difference = currentTimeInMillis - startTimestamp;
        // Uses the same minimum-splash arithmetic as startActivityAfterDelay: with 500 ms minimum
        // and 350 ms elapsed, the screen appears after 150 ms.
        long timeToWaitInMillis = delayMillis - difference;
        if (timeToWaitInMillis < 0) {
            logger.d("startLoginSignUpActivity() - immediate");
            showLoginOrEducational();
        } else {
            logger.d("startLoginSignUpActivity() - delayed by " + timeToWaitInMillis + "ms");
            new Handler().postDelayed(this::showLoginOrEducational, timeToWaitInMillis);
        }
    }
}
