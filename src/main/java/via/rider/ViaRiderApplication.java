/*
 * Sets up the app process at launch and then tracks its activities and a shared location client.
 * onCreate starts chat, emoji, mParticle and error reporting, plus Leanplum and AppsFlyer when
 * their feature flags allow. It also defines the remote Leanplum variables, whose change callbacks
 * such as Ab05VariableCallback write back through saveAbStringVariable or logVariableError, and
 * builds a GoogleApiClient for location. The activity lifecycle callbacks count started activities
 * and keep a map of resumed screens that implement ApiConnectionListener. registerScreen connects
 * the client when such a screen appears, unregisterScreen disconnects it five seconds after the
 * last one leaves, and connection results are passed to every registered screen.
 */
package via.rider;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.emoji.bundled.BundledEmojiCompatConfig;
import androidx.emoji.text.EmojiCompat;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushService;
import com.leanplum.Var;
import com.leanplum.annotations.Parser;
import com.mparticle.AttributionError;
import com.mparticle.AttributionListener;
import com.mparticle.AttributionResult;
import com.mparticle.MParticle;
import com.mparticle.MParticleOptions;
import com.mparticle.identity.BaseIdentityTask;
import com.mparticle.identity.IdentityApiRequest;
import com.mparticle.identity.IdentityApiResult;
import com.mparticle.identity.IdentityHttpResponse;
import com.mparticle.identity.TaskFailureListener;
import com.mparticle.identity.TaskSuccessListener;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.prechat.EmailTranscript;
import com.zopim.android.sdk.widget.ChatWidgetService;

import io.card.payment.CardIOActivity;
import io.card.payment.DataEntryActivity;

import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import via.rider.activities.DeeplinkingActivity;
import via.rider.activities.HomeActivity;
import via.rider.activities.MapActivity;
import via.rider.bus.EventBus;
import via.rider.bus.EventBusImpl;
import via.rider.components.CrashHandler;
import via.rider.config.AccountManager;
import via.rider.config.FeatureFlags;
import via.rider.eventbus.event.DeeplinkFailureEvent;
import via.rider.exception.ErrorReporter;
import via.rider.frontend.ConfigFeature;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request.FeatureToggleRequest;
import via.rider.listeners.ApiConnectionListener;
import via.rider.model.MParticleDeeplink;
import via.rider.model.VerifiedPhones;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.CityRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.util.AppServices;
import via.rider.util.AppStartup;
import via.rider.util.Analytics;
import via.rider.util.DeviceInfoFactory;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.PlayServices;
import via.rider.util.PushCustomizer;
import via.rider.util.UiUtils;

import viavan.rider.R;

public class ViaRiderApplication extends MultiDexApplication implements
        Application.ActivityLifecycleCallbacks,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    static {
        // Runs once when the class loads, ahead of any activity, so AppCompat views can inflate
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Package-visible so the Leanplum variable callbacks can log through it; it stays null until
     * onCreate assigns it.
     */
    Logger logger;
    /**
     * Used for requesting and dispatching updates of location data.
     */
    private GoogleApiClient googleApiClient;
    /**
     * True only from onConnected until the next suspension, failure, connectApiClient or
     * disconnectApiClient call; isLocationClientReady reads it.
     */
    private boolean isLocationClientConnected = false;
    /**
     * Read by isReturnedFromBackground and consumed by the next onActivityResumed. Destroying a
     * MapActivity also clears it.
     */
    boolean returnedFromBackground = false;
    /**
     * Resumed screens that listen for location client events, keyed by simple class name, so two
     * live instances of one class share a slot and the later one wins. The map is created in
     * onCreate, which is why callers check it for null.
     */
    private Map<String, ApiConnectionListener> connectedScreens;

    private ErrorReporter errorReporter;

    //ABTesting booked by leanplum
    ABTestingRepository abTestingRepository;
    private FeatureToggleRepository featureToggleRepository;
    /**
     * Static so any code can read the current remote value. Each one stays null until
     * defineLeanplumVariables runs, and that happens only when Leanplum is enabled.
     */
    public static Var<Boolean> showPromoCodeInSignup;
    public static Var<String> abTest01;
    public static Var<String> abTest02;
    public static Var<String> abTest03;
    public static Var<String> abTest04;
    public static Var<String> abTest05;
    public static Var<String> abTest06;
    public static Var<String> abTest07;
    public static Var<String> abTest08;
    public static Var<String> abTest09;
    public static Var<String> abTest10;
    public static Var<Boolean> enableAppTheme;
    public static Var<Boolean> enableBatteryEfficientMode;
    public static Var<Integer> batteryEfficientModeThreshold;
    public static Var<String> proposalDropoffEta;
    public static Var<Integer> kioskInactivityTimeoutDuration;
    public static Var<Integer> kioskAfterBookingTimeoutDuration;
    public static Var<Integer> kioskCountdownDurationAfterInactivity;
    public static Var<Integer> kioskCountdownDurationAfterBooking;
    public static Var<Integer> drawerAutoCollapseTimeInSec;
    public static Var<Boolean> collapseCancelRideDrawer;
    private static Var<Boolean> proposalOriginalPrice;
    public static Var<Boolean> monitorTimeouts;
    private static Var<Integer> delayResetDropoffAnim;
    public static Var<Boolean> ignoreParallelProposalRequests;

    /**
     * Set as the first step of onCreate; getInstance returns null before then.
     */
    private static ViaRiderApplication instance = null;

    private boolean deviceOnline;
    /**
     * Started minus stopped activities, so hasStartedActivities is true while at least one
     * activity is started.
     */
    private int startedActivityCount;

    private VerifiedPhones verifiedPhones;
    private AccountManager settingsManager;

    private EventBus eventBus;
    /**
     * Stays null unless Leanplum is enabled, in which case onCreate stamps it right after the
     * variables are defined.
     */
    private Long appStartTimeMillis = null;

    public static ViaRiderApplication getInstance() {
        return instance;
    }

    /**
     * Clears the connected flag even when the client was not connected, so isLocationClientReady
     * reports false after any call.
     */
    private void disconnectApiClient() {
        logger.debug("GoogleApiClient: disconnectApiClient()");
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
        isLocationClientConnected = false;
    }

    /**
     * Registers each remote variable with its fallback value and a handler that Leanplum calls
     * when the value changes. The ten rider_abNN names match AbTestNames, and the integer
     * fallbacks come from RiderConstants.
     */
    private void defineLeanplumVariables() {
        Parser.parseVariablesForClasses(ViaRiderApplication.class);

        // The A/B strings fall back to NA. saveAbStringVariable skips only null or empty values,
        // so NA would be stored like any other value.
        abTest01 = Var.define("rider_ab01", "NA");
        abTest01.addValueChangedHandler(new RiderAb01Callback(this));

        abTest02 = Var.define("rider_ab02", "NA");
        abTest02.addValueChangedHandler(new RiderAb02Callback(this));

        abTest03 = Var.define("rider_ab03", "NA");
        abTest03.addValueChangedHandler(new RiderAb03Callback(this));

        abTest04 = Var.define("rider_ab04", "NA");
        abTest04.addValueChangedHandler(new RiderAb04Callback(this));

        abTest05 = Var.define("rider_ab05", "NA");
        abTest05.addValueChangedHandler(new Ab05VariableCallback(this));

        abTest06 = Var.define("rider_ab06", "NA");
        abTest06.addValueChangedHandler(new Ab06VariableCallback(this));

        abTest07 = Var.define("rider_ab07", "NA");
        abTest07.addValueChangedHandler(new Ab07VariableCallback(this));

        abTest08 = Var.define("rider_ab08", "NA");
        abTest08.addValueChangedHandler(new Ab08VariableCallback(this));

        abTest09 = Var.define("rider_ab09", "NA");
        abTest09.addValueChangedHandler(new Ab09VariableCallback(this));

        abTest10 = Var.define("rider_ab10", "NA");
        abTest10.addValueChangedHandler(new Ab10VariableCallback(this));

        enableAppTheme = Var.define("enable_app_theme", false);
        enableAppTheme.addValueChangedHandler(new EnableAppThemeCallback(this));

        showPromoCodeInSignup = Var.define("show_promocode_in_signup", true);
        showPromoCodeInSignup.addValueChangedHandler(new ShowPromoCodeCallback(this));

        enableBatteryEfficientMode = Var.define("enable_battery_efficient_mode", false);
        enableBatteryEfficientMode.addValueChangedHandler(new BatteryEfficientModeCallback(this));

        batteryEfficientModeThreshold = Var.define("battery_efficient_mode_threshold", RiderConstants.batteryThresholdPercent);
        batteryEfficientModeThreshold.addValueChangedHandler(new BatteryThresholdCallback(this));

        proposalDropoffEta = Var.define("proposalDropoffETA", "");
        proposalDropoffEta.addValueChangedHandler(new ProposalDropoffEtaCallback(this));

        kioskInactivityTimeoutDuration = Var.define("KioskInactivityTimeoutDuration", RiderConstants.kioskInactivityTimeoutSec);
        kioskInactivityTimeoutDuration.addValueChangedHandler(new KioskInactivityTimeoutCallback(this));

        kioskAfterBookingTimeoutDuration = Var.define("KioskAfterBookingTimeoutDuration", RiderConstants.kioskAfterBookingTimeoutSec);
        kioskAfterBookingTimeoutDuration.addValueChangedHandler(new KioskAfterBookingTimeoutCallback(this));

        kioskCountdownDurationAfterInactivity = Var.define("KioskCountdownDurationAfterInactivity", RiderConstants.kioskCountdownAfterInactivitySec);
        kioskCountdownDurationAfterInactivity.addValueChangedHandler(new KioskCountdownInactivityCallback(this));

        kioskCountdownDurationAfterBooking = Var.define("KioskCountdownDurationAfterBooking", RiderConstants.kioskCountdownAfterBookingSec);
        kioskCountdownDurationAfterBooking.addValueChangedHandler(new KioskCountdownBookingCallback(this));

        drawerAutoCollapseTimeInSec = Var.define("drawer_auto_collapse_time_in_sec", RiderConstants.drawerAutoCollapseSec);
        drawerAutoCollapseTimeInSec.addValueChangedHandler(new DrawerAutoCollapseCallback(this));

        collapseCancelRideDrawer = Var.define("collapse_cancel_ride_drawer", false);
        collapseCancelRideDrawer.addValueChangedHandler(new CollapseCancelRideDrawerCallback(this));

        proposalOriginalPrice = Var.define("proposalOriginalPrice", false);
        proposalOriginalPrice.addValueChangedHandler(new ProposalOriginalPriceCallback(this));

        monitorTimeouts = Var.define("monitor_timeouts", false);
        monitorTimeouts.addValueChangedHandler(new MonitorTimeoutsCallback(this));

        delayResetDropoffAnim = Var.define("delay_reset_dropoff_anim", 300);
        delayResetDropoffAnim.addValueChangedHandler(new DelayResetDropoffAnimCallback(this));

        ignoreParallelProposalRequests = Var.define("ignore_parallel_proposal_requests", false);
        ignoreParallelProposalRequests.addValueChangedHandler(new IgnoreParallelProposalCallback(this));
    }

    public Long getAppStartTimeMillis() {
        return appStartTimeMillis;
    }

    /**
     * Built on first call and reused afterwards; getVerifiedPhones and getEventBus follow the same
     * pattern.
     */
    public AccountManager getSettingsManager() {
        if (settingsManager == null) {
            settingsManager = new AccountManager();
        }
        return settingsManager;
    }

    public VerifiedPhones getVerifiedPhones() {
        if (verifiedPhones == null) {
            verifiedPhones = new VerifiedPhones();
        }
        return verifiedPhones;
    }

    public boolean isReturnedFromBackground() {
        return this.returnedFromBackground;
    }

    public boolean hasStartedActivities() {
        return startedActivityCount >= 1;
    }

    public boolean isDeviceOnline() {
        return this.deviceOnline;
    }

    /**
     * Ready requires three things: onConnected seen since the last reset, a client built in
     * onCreate, and Play services available right now. The debug line logs the raw availability
     * code next to the two flags.
     */
    public boolean isLocationClientReady() {
        logger.debug(
            "double dropoff pin investigation: "
                + "isLocationClientConnected: "
                + "mIsLocationClientConnected="
                + isLocationClientConnected
                + " (mGoogleApiClient != null)=" + (googleApiClient != null)
                + " GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) = "
                + GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this));

        return isLocationClientConnected
                && (googleApiClient != null)
                && PlayServices.isAvailable(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        logger.debug("ActivityLifecycle: onActivityCreated(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying the map screen drops any pending return-from-background, so a later resume
        // does not report it.
        if (activity instanceof MapActivity) {
            returnedFromBackground = false;
        }

        logger.debug("ActivityLifecycle: onActivityDestroyed(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityPaused(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityResumed(): " + activity.getClass().getSimpleName());

        // The flag is consumed once. The first resume after a return from background logs the
        // analytics event and forces Leanplum to refresh its content, then clears the flag.
        if (returnedFromBackground) {
            Analytics.logEventOfType("back_from_background", MParticle.EventType.Other);
            returnedFromBackground = false;
            logger.debug("INBOX_CHECK, from background");
            Leanplum.forceContentUpdate();
        }

        // Registering here can start the location client connection when this screen listens and
        // the client is not yet ready.
        registerScreen(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        logger.debug("ActivityLifecycle: onActivitySaveInstanceState(): " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityStarted(): " + activity.getClass().getSimpleName());
        startedActivityCount++;

        // A screen started while the client is already connected would miss the onConnected
        // broadcast, so it is told directly, with a null bundle.
        if (isLocationClientReady()) {
            if (activity instanceof ApiConnectionListener) {
                ((ApiConnectionListener) activity).onConnected(null);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        logger.debug("ActivityLifecycle: onActivityStopped(): " + activity.getClass().getSimpleName());
        startedActivityCount--;

        // Unregistering on stop may schedule the delayed disconnect once no listening screen
        // remains.
        unregisterScreen(activity);
    }

    @Override
    public void onConnected(@Nullable Bundle result) {
        logger.debug("GoogleApiClient: onConnected()");
        isLocationClientConnected = true;

        // Only screens registered at this moment receive the bundle; screens started later are
        // told from onActivityStarted instead.
        if ((connectedScreens != null) && !connectedScreens.isEmpty()) {
            for (ApiConnectionListener connectedScreen : connectedScreens.values()) {
                connectedScreen.onConnected(result);
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        logger.error("GoogleApiClient: onConnectionFailed()");
        // Clearing the flag lets the next registerScreen call try connectApiClient again, and
        // every registered screen receives the failure result.
        isLocationClientConnected = false;

        if ((connectedScreens != null) && !connectedScreens.isEmpty()) {
            for (ApiConnectionListener connectedScreen : connectedScreens.values()) {
                connectedScreen.onConnectionFailed(result);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        logger.debug("GoogleApiClient: onConnectionSuspended()");
        // Suspension clears the flag without telling any screen, so isLocationClientReady reports
        // false until onConnected runs again.
        isLocationClientConnected = false;
    }

    /**
     * Order matters here. instance is set first because CredentialsRepository is built through
     * getInstance a few lines later. abTestingRepository is created before
     * defineLeanplumVariables, whose handlers save through it. The client is built here, but
     * connecting waits for registerScreen.
     */
    @Override
    public void onCreate() {
        instance = this;
        FeatureFlags.load();
        Logger.setEnabled(false);
        logger = Logger.forClass(ViaRiderApplication.class);

        CredentialsRepository creds = new CredentialsRepository(ViaRiderApplication.getInstance());
        // TextUtils.isEmpty is true for null as well, so chat is set up only when a non-empty
        // account key is stored.
        if (! TextUtils.isEmpty(creds.getZopimChatAccountKey())) {
            ZopimChat.init(creds.getZopimChatAccountKey())
                    .emailTranscript(EmailTranscript.PROMPT)
                    .fileSending(true);
        }

        ChatWidgetService.disable();

        // Uses the emoji data bundled with the app, replaces every emoji it can render, and shows
        // no span indicator.
        EmojiCompat.Config config = new BundledEmojiCompatConfig(this)
            .setReplaceAll(true)
            .setEmojiSpanIndicatorEnabled(false);

        EmojiCompat.init(config);

        FeatureFlags.load();

        registerComponentCallbacks(new AppComponentCallbacks(this));
        AppServices.get().start();
        registerActivityLifecycleCallbacks(this);

        //AB Testing
        Leanplum.setApplicationContext(this);
        // Leanplum gets the context before it parses variables and hooks the lifecycle. In-app
        // messages are held back while the listed activities are showing.
        Parser.parseVariables(this);
        LeanplumActivityHelper.enableLifecycleCallbacks(this);
        LeanplumActivityHelper.deferMessagesForActivities(
                HomeActivity.class,
                DeeplinkingActivity.class,
                CardIOActivity.class,
                DataEntryActivity.class);

        super.onCreate();

        i.a.a.a.a_2.a(this);

        connectedScreens = new HashMap<>();

        // Built but not connected here; registerScreen connects it once a listening screen
        // resumes.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        //AB Testing
        abTestingRepository = new ABTestingRepository(this);

        //Feature Toggle
        featureToggleRepository = new FeatureToggleRepository(this);

        //Fraud prevention SDK
        if (featureToggleRepository.isFortedSdkEnabled()) {
            c.d.a.a.c.c_2 builder = c.d.a.a.a_2.b();
            builder.a(this, getString(R.string.string_aldabex_site_id_live), DeviceInfoFactory.getAndroidId(this));
            registerActivityLifecycleCallbacks(builder.a());
            builder.a(c.d.a.a.d.g_2.APP_ACTIVE);
        }

        //AB Testing
        if (FeatureFlags.sdkFlags.isLeanplumEnabled()) {
            // The push customizer, the variable definitions and the start time are set only when
            // Leanplum is enabled. LeanplumStartCallback runs when Leanplum finishes starting.
            LeanplumPushService.setCustomizer(new PushCustomizer());
            defineLeanplumVariables();
            appStartTimeMillis = System.currentTimeMillis();
            Leanplum.enableVerboseLoggingInDevelopmentMode();
            Leanplum.addStartResponseHandler(new LeanplumStartCallback(this));
        }

        // With no stored credentials, the launcher badge count is reset to zero.
        if (!creds.getCredentials().isPresent()) {
            logger.debug("INBOX_CHECK, APPLICATION unread remove");
            ShortcutBadger.applyCount(getInstance(), 0);
        }

        Parser.parseVariablesForClasses(ViaRiderApplication.class);

        // mParticle gets an identify request only when both the last login email and a rider id
        // are stored; otherwise it starts without one.
        IdentityApiRequest iar = null;
        LoginEmailRepository repo = new LoginEmailRepository(this);
        String email = repo.getLastLoginEmail();
        Long riderId = creds.getRiderId();
        if (!TextUtils.isEmpty(email) && riderId != null) {
            iar = IdentityApiRequest.withEmptyUser()
                    .email(email)
                    .customerId(String.valueOf(riderId))
                    .build();
        }

        // Log level NONE silences the SDK. Attribution goes to MpAttributionListener, and identify
        // results go to the two task listeners below, which only log.
        MParticleOptions.Builder builder = MParticleOptions.builder(this)
                .credentials(getString(R.string.string_mp_key), getString(R.string.string_mp_secret))
                .logLevel(MParticle.LogLevel.NONE)
                .attributionListener(new MpAttributionListener())
                .identifyTask(new BaseIdentityTask().addFailureListener(new MpTaskFailureListener()).addSuccessListener(new MpTaskSuccessListener()))
                .sessionTimeout(120); //Set Session Timeout to 2 min

        if (iar != null) {
            builder.identify(iar);
        }
        MParticleOptions options = builder.build();
        // MParticle starts only after the optional identify request has been attached to the
        // builder.
        MParticle.start(options);

        if (FeatureFlags.sdkFlags.isLeanplumEnabled()) {
            // Inbox changes reach InboxChangedListener only when Leanplum is enabled, matching the
            // variable setup above.
            Leanplum.getInbox().addChangedHandler(new InboxChangedListener(this));
        }
        if (FeatureFlags.sdkFlags.isAppsFlyerEnabled()) {
            com.appsflyer.AppsFlyerLib.getInstance().registerConversionListener(instance, new AppsFlyerAttributionListener(this));
        }
        errorReporter = new ErrorReporter();
        errorReporter.init(this);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        // Registered on the application context, so the locale receiver lives as long as the
        // process.
        registerReceiver(new LocaleChangedReceiver(this), receiverFilter);

        AppStartup.init();
    }

    /**
     * Skips a null variable and a null or empty value, so an empty remote string never overwrites
     * the stored one. The variable name is the storage key, for example rider_ab05.
     */
    final void saveAbStringVariable(Var<String> var) {
        if (var != null && !TextUtils.isEmpty(var.value())) {
            logger.debug("saveABStringVariable: " + var.name() + " = " + var.value());
            abTestingRepository.setABStringVariable(var.name(), var.value());
        }
    }

    public EventBus getEventBus() {
        if (eventBus == null) {
            eventBus = new EventBusImpl();
        }
        return eventBus;
    }

    /**
     * Called from the variable callbacks' ClassCastException handler. It calls toString on the
     * value, so it expects a non-null value.
     */
    void logVariableError(Var var) {
        logger.error("leanplum variables - ClassCastException - error loading var. name: " + var.name() + " value: " + var.value().toString());
    }

    /**
     * Connects only when the client exists and is neither connected nor connecting, so repeated
     * calls while a connect is pending do nothing. The flag stays false until onConnected sets it.
     */
    public void connectApiClient() {
        logger.debug("GoogleApiClient: connectApiClient()");
        if ((googleApiClient != null)
                && !googleApiClient.isConnected()
                && !googleApiClient.isConnecting()) {
            googleApiClient.connect();
            isLocationClientConnected = false;
        }
    }

    public ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    /**
     * Unlike the string version, this passes the value on without checking it, once the variable
     * itself is non-null.
     */
    void saveAbIntegerVariable(Var<Integer> var) {
        if (var == null) {
            return;
        }
        logger.debug("saveABIntegerVariable: " + var.name() + " = " + var.value());
        abTestingRepository.setABIntegerVariable(var.name(), var.value());
    }

    /**
     * Removal is by simple class name. The check runs five seconds later and disconnects only if
     * no screen has registered in the meantime. Example: A stops at 0 s and B registers at 0.3 s,
     * so at 5 s the map is not empty and the client stays connected.
     */
    public void unregisterScreen(ContextWrapper context) {
        if (context instanceof ApiConnectionListener && connectedScreens != null) {
            connectedScreens.remove(context.getClass().getSimpleName());
        }

        UiUtils.postDelayed2(() -> {
            if ((connectedScreens != null) && connectedScreens.isEmpty()) {
                disconnectApiClient();
            }
        }, 5000L);
    }

    /**
     * Contexts that do not listen are not stored, but they can still trigger a connect when
     * listening screens are already registered and the client is not ready.
     */
    public void registerScreen(ContextWrapper wrapper) {
        if (wrapper instanceof ApiConnectionListener) {
            if (connectedScreens != null) {
                connectedScreens.put(wrapper.getClass().getSimpleName(), (ApiConnectionListener) wrapper);
            }
        }

        if (!isLocationClientReady() && (connectedScreens != null) && !connectedScreens.isEmpty()) {
            connectApiClient();
        }
    }

    /**
     * Sends only when a network is connected. A response is saved to featureToggleRepository,
     * while a failure is only logged and the toggles stay as last saved. Credentials and city id
     * may be null.
     */
    public void requestFeatureToggles(@Nullable Credentials credentials, @Nullable Long cityId) {
        if (NetworkUtils.isNetworkConnected(this)) {
            logger.debug("AsyncFT: request FTs asynchronously");

            new FeatureToggleRequest(
                    credentials,
                    cityId,
                    new DeviceInfoFactory(getBaseContext()).createRequestInfo(),
                    ConfigFeature.SUPPORTED_PAYMENT_METHODS,
                    response -> {
                        logger.debug("AsyncFT: request FTs asynchronously");
                        featureToggleRepository.save(response);
                    },
                    error -> logger.debug("AsyncFT: failed FTs request", error))
                    .send();
        } else {
            logger.debug("AsyncFT: can not request FTs asynchronously, no connection");
        }
    }

    public void setDeviceOnline(boolean online) {
        this.deviceOnline = online;
    }

    /**
     * Only attribution for service provider id 80 is acted on; anything else is just logged.
     */
    private class MpAttributionListener implements AttributionListener {

        @Override
        public void onError(AttributionError error) {
            logger.error("MPAttributionListener.onError: " + error.getMessage());
            // An error posts failure code "2" and a sticky MParticleDeeplink with no result,
            // marked not clicked.
            if (error.getServiceProviderId() == 80) {
                getEventBus().post(new DeeplinkFailureEvent(ViaRiderApplication.class.getName(), "2", error.getMessage()));
                getEventBus().postSticky(new MParticleDeeplink(null, false));
            }
        }

        @Override
        public void onResult(AttributionResult result) {
            logger.debug("MPAttributionListener.onResult: " + result);
            // Missing parameters post failure code "1", yet a deeplink is still posted with
            // clicked false. Otherwise clicked follows the +clicked_branch_link flag, which
            // optBoolean reads as false when absent.
            if (result != null && result.getServiceProviderId() == 80) {

                if (result.getParameters() == null) {
                    getEventBus().post(new DeeplinkFailureEvent(ViaRiderApplication.class.getName(), "1", "No data"));
                }

                getEventBus().postSticky(new MParticleDeeplink(result,
                        result.getParameters() != null && result.getParameters().optBoolean("+clicked_branch_link")));
            }
        }
    }

    /**
     * Logs the HTTP code, errors and id of a failed mParticle identify call; nothing is retried.
     */
    private class MpTaskFailureListener implements TaskFailureListener {

        @Override
        public void onFailure(IdentityHttpResponse identityHttpResponse) {
            logger.error("MPTaskFailureListener.onFailure"
                    + " httpCode: " + identityHttpResponse.getHttpCode()
                    + " errors:" + identityHttpResponse.getErrors()
                    + " MpId: " + identityHttpResponse.getMpId());
        }
    }

    private class MpTaskSuccessListener implements TaskSuccessListener {

        @Override
        public void onSuccess(IdentityApiResult identityApiResult) {
            logger.debug("MPTaskSuccessListener.onSuccess: " + identityApiResult);
        }
    }

    /**
     * Initialised when the instance is constructed, unlike logger, so it is non-null even before
     * onCreate.
     */
    private final Logger eventLogger = Logger.forClass(ViaRiderApplication.class);

    /** The log of the app's flow events. */
    public Logger getEventLogger() {
        return eventLogger;
    }

    /** Each return to the map screen asks for the signed-in rider's feature toggles again. */
    public void onMainScreenResumed() {
        // Toggles are requested only for a signed-in rider, using the stored city's id.
        Credentials credentials = new CredentialsRepository(this).getCredentials().orElse(null);
        if (credentials != null) {
            requestFeatureToggles(credentials, new CityRepository(this).getCity().getCityId());
        }
    }
}
