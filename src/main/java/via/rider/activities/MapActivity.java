package via.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import via.rider.RiderConstants;
import via.rider.ViaRiderApplication;
import via.rider.activities.helpers.battery.BatteryModeHelper;
import via.rider.components.DialogCallback;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapToolbar;
import via.rider.components.MapWrapperLayout;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.PassengersBubble;
import via.rider.components.support.TripSupportButton;
import via.rider.components.timepicker.timeslots.TimeslotSelection;
import via.rider.controllers.BookingController;
import via.rider.controllers.InRideController;
import via.rider.controllers.MapButtonsController;
import via.rider.controllers.PickupController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.PrebookedController;
import via.rider.controllers.RideController;
import via.rider.controllers.RideMarkerPresenter;
import via.rider.controllers.RideStateController;
import via.rider.controllers.RideViews;
import via.rider.controllers.ScreenController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.controllers.map.LocationController;
import via.rider.controllers.map.RideProposalController;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.CallPermissionDialog;
import via.rider.dialog.ConfirmDialog;
import via.rider.dialog.ConfirmDialog2;
import via.rider.dialog.ConfirmationDialog;
import via.rider.dialog.EmailAnnouncementDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.dialog.FeedbackDialog;
import via.rider.dialog.InfoBottomSheetDialog;
import via.rider.dialog.PricingInfoDialog;
import via.rider.dialog.ProposalDialog;
import via.rider.dialog.RatingDialog;
import via.rider.dialog.SdkEventsTestListener;
import via.rider.dialog.ServiceErrorDialog;
import via.rider.eventbus.event.BottomSheetState;
import via.rider.eventbus.event.MapOverlayEvent;
import via.rider.fragments.MapFragment;
import via.rider.frontend.callbacks.ErrorListener;
import via.rider.frontend.callbacks.ResponseListener;
import via.rider.frontend.entity.location.DeducedLocation;
import via.rider.frontend.entity.location.RouteInfo;
import via.rider.frontend.entity.ride.AnnouncementAction;
import via.rider.frontend.entity.ride.EmailVerificationAnnouncement;
import via.rider.frontend.entity.ride.Product;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.entity.wav.WavInfo;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.request.ValidateRecurringPreScheduledRideRequest;
import via.rider.frontend.response.AccountResponse2;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PricingInfoResponse;
import via.rider.listeners.ApiAvailableTask;
import via.rider.listeners.ApiRetrofitClient;
import via.rider.listeners.RideFlowListener;
import via.rider.listeners.RouteListener;
import via.rider.managers.BatteryInfo;
import via.rider.managers.BatteryModeManager;
import via.rider.managers.RideTracker;
import via.rider.managers.TripDataStore;
import via.rider.model.BatteryEfficientMode;
import via.rider.model.MarkerType;
import via.rider.model.RideSearchState;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.BaseRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.support.model.SupportStage;
import via.rider.util.AccountUtils;
import via.rider.util.Analytics;
import via.rider.util.BackgroundExecutor;
import via.rider.util.BatteryUtils;
import via.rider.util.DialogUtils;
import via.rider.util.EmailSender;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.Optional;
import via.rider.util.PermissionHelper;
import via.rider.util.UiUtils;
import via.rider.util.location.address.AddressCallback;

public class MapActivity extends AddressSearchActivity
        implements ApiRetrofitClient, MapFragment.MapPreparationListener, ApiAvailableTask, RouteListener, RideFlowListener {

    /**
     * Rethrowing the error dispatches on its runtime type. The first matching catch wins, so the
     * specific handlers must stay above the APIError catch.
     */
    class ApiErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handleAuthError(MapActivity.this, e);
            } catch (APIError e) {
                MapActivity.this.showApiError(e, new ApiErrorDismissListener(this));
            }
        }
    }

    class ProposalResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {
            handleHeartBeatResponse(response);
            // Reads rideUpdateForced when the response arrives, not when the request was sent.
            notifyRideUpdate(response, rideUpdateForced);
        }
    }

    /**
     * Re-enables the pickup and dropoff views and clears the dropoff location before looking at
     * the error type. The screen is unlocked whichever branch runs, including the silent return
     * below.
     */
    class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            log.info("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();
            MapActivity activity = MapActivity.this;
            activity.dropoffLocation = null;
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handleAuthError(activity, e);
            } catch (TException e) {
                // A TException with no message is dropped with no dialog and no trip state shown.
                if (TextUtils.isEmpty(e.getMessage())) {
                    return;
                }
                showTripStateIfNeeded();
                showThrowable((Throwable) e, (DialogInterface.OnClickListener) null);
            } catch (APIError e) {
                activity.handleBookingFailure(null, null);
            }
        }
    }

    protected static final Logger log = Logger.forClass(MapActivity.class);
    /**
     * volatile so a write made on one thread is seen by readers on other threads.
     */
    public static volatile boolean active = false;
    protected BookingController bookingController;
    private AnimationDrawable loadingAnimation;
    protected PickupController pickupController;
    Handler heartbeatHandler;
    protected PrebookedController prebookController;
    protected View bottomOverlayView;
    protected RideController acceptedProposalController;
    protected TextView pickupEtaText;
    protected PickupDropoffPresenter pickupDropoffController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected InRideLocationButton inRideLocationButton;
    protected InRideController inRideController;
    protected ABTestingRepository abTestingRepository;
    protected View headerView;
    protected RideMarkerPresenter passengersController;
    protected RideProposalRepository rideProposalRepository;
    private TextView dropoffEtaText;
    protected MapButtonsController mapButtonsController;
    protected UserHelpInfoRepository userHelpInfoRepository;
    private RideViews rideViews;
    RideCounterRepository rideCounterRepository;
    protected PassengersBubble passengersBubble;
    private RideProposalController rideProposalController;
    private MainActionsRepository mainActionsRepository;
    private RideStateController rideStateController;
    private ZoomTrackingRepository zoomTrackingRepository;
    protected Integer pickupZoneId;
    FeedbackDialog feedbackDialog;
    private EmailVerificationRepository emailVerificationRepository;
    protected String promoCode;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    private RateRepository rateRepository;
    DialogCallback genericDialog;
    private LastFeedbackRepository lastFeedbackRepository;
    protected DialogCallback cancelProposalDialog;
    RideFeedbackRepository rideFeedbackRepository;
    protected DialogCallback dropoffPopup;
    List<Product> availableProducts;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    protected DialogCallback pickupPopup;
    private LastProposalInfoRepository lastProposalInfoRepository;
    protected InfoBottomSheetDialog bottomSheetDialog;
    private TripDataStore tripDataStore;
    private ConfirmDialog confirmDialog;
    ProposalDialog announcementDialog;
    TravelReasonRepository travelReasonRepository;
    private ServiceErrorDialog serviceErrorDialog;
    ProposalDialog errorDialog;
    protected List<View> overlayViews;
    RatingDialog ratingDialog;
    private EtaDelayDialog etaDelayDialog;
    private DialogCallback noShowDialog;
    private RelativeLayout mapLayout;
    @Nullable
    protected LatLng originLatLng;
    private DialogCallback cancelRideDialog;
    private ImageView clockIcon;
    @Nullable
    protected LatLng destinationLatLng;
    protected CallPermissionDialog callPermissionDialog;
    View mapOverlay;
    protected String originAddress;
    private PricingInfoDialog pricingInfoDialog;
    GenericBottomSheetView bottomSheetView;
    protected String originShortAddress;
    TripSupportButton tripSupportButton;
    protected String pickupAddress;
    protected String dropoffAddress;
    private ImageView loaderImage;
    protected String dropoffShortAddress;
    protected String destinationAddress;
    protected String destinationShortAddress;
    private ProposalRequest proposalRequest;
    private String pendingMessage;
    protected Long proposalId;
    ValidateRecurringPreScheduledRideRequest rideSession;
    double distanceTravelled;
    boolean tripEnded;
    protected LatLng pickupLatLng;
    boolean supportOpened;
    protected LatLng dropoffLatLng;
    private String driverName;
    private ConfirmDialog2 boardingPassDialog;
    private String driverPhone;
    private AnnouncementDialog rideAnnouncementDialog;
    private String vehicleDescription;
    private String licensePlate;
    protected Integer originPolygonId;
    private String rideEta;
    protected Integer destinationPolygonId;
    private String pickupTimeText;
    protected DeducedLocation pickupLocation;
    protected ProposalType proposalType;
    protected DeducedLocation dropoffLocation;
    private BatteryModeHelper batteryModeController;
    protected ViaDrawerLayout drawerLayout;
    private ZendeskSupportActionsController supportActionsController;
    protected MapToolbar mapToolbar;
    private LocationCallback locationCallback;
    private SdkEventsTestListener expiredDialog;
    private LatLng dropoffEndLatLng;
    private LatLng dropoffStartLatLng;
    private long lastUpdateTime;
    private boolean rebookRequested;
    private PermissionHelper permissionHelper = new PermissionHelper();
    private Optional<EmailVerificationAnnouncement> pendingEmailAnnouncement = Optional.empty();
    private Optional<String> welcomeMessage = Optional.empty();
    private Optional<String> rideMessage = Optional.empty();
    private boolean welcomeShown = false;
    protected boolean clicksEnabled = false;
    protected boolean bookingStarted = false;
    protected boolean destinationButtonsClickable = false;
    private boolean mapViewsReady = false;
    public boolean autoFollowEnabled = true;
    MarkerType activeLocationType = MarkerType.PICKUP;
    private boolean activityPrepared = false;
    protected boolean pickupAddedToRequest = true;
    protected boolean dropoffAddedToRequest = true;
    private String cancelReasonText = "Other";
    private String originFavoriteLabel = "N/A";
    private String destinationFavoriteLabel = "N/A";
    protected RouteInfo activeRoute = null;
    protected boolean bookingInProgress = false;
    boolean canRemoveProposal = true;
    private boolean heartbeatStarted = false;
    volatile boolean heartbeatPending = false;
    protected boolean cancelProposalShown = false;
    protected boolean proposalAccepted = false;
    /**
     * Heartbeat interval in milliseconds: 30000 ms is 30 seconds.
     */
    protected int heartbeatDelay = 30000;
    protected boolean etaAvailable = false;
    private boolean bubbleContainsUser = false;             // whether the user has touched/dragged the map
    protected boolean feedbackSent = false;
    private boolean heartbeatEnabled = true;
    protected boolean mapPopupActive = false;
    boolean rideFinished = false;
    private boolean paymentDialogShown = false;
    protected RideSearchState bookingParams = new RideSearchState();
    protected int passengerCount = 0;
    protected boolean forceSearch = false;
    protected boolean driverArrived = false;
    protected boolean awaitingProposal = false;
    protected boolean forceCancel = false;
    protected boolean destroyed = false;
    private long lastHeartbeatTime = 0L;
    boolean dropoffBlocked = false;
    public boolean scanEnabled = false;
    private boolean rideUpdateForced = false;
    private RideStatus pendingRideRequest = null;
    protected boolean bookFlowWaiting = false;
    protected boolean favoritesOpen = false;
    private boolean logoutPending = false;
    private int mapZoomLevel = 0;
    private int passengerRequestCount = 0;
    private boolean bookingPaused = false;
    private boolean cameraMoving = false;
    private BottomSheetState bottomSheetState = BottomSheetState.COLLAPSE;
    /**
     * Defaults to the US dollar code, "USD".
     */
    String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();
    private boolean rebookFlag = false;
    private Runnable refreshRunnable = new RefreshRunnable(this);
    private Runnable timeoutRunnable = new TimeoutRunnable(this);
    private boolean walkingPathUpdating = false;
    private LocationController.LocationListener locationListener = new WalkingPathLocationListener(this);
    private AddressCallback addressCallback = new MapAddressCallback(this);
    private LocationController.AddressLookup.Listener addressLookupListener = this::onAddressResolved;
    RideTracker rideTracker = new RideTracker();
    /**
     * 5 * 1000 = 5000 ms, so location updates for the walking path come every 5 seconds.
     */
    private static final long walkingIntervalMillis = 5 * 1000;

    // Opens support for the current screen stage, or the menu when support is not available
    private View.OnClickListener supportClickListener = view -> {
        // Without a network, a no-connection dialog is shown and support is not opened.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showNoConnectionDialog((Activity) this);
            return;
        }
        if (bookingController.isSupportEnabled()) {
            // SetPickup is the default when no controller is active. The checks run in priority
            // order, so pickup/dropoff wins over a waiting ride, in-ride, and prebook. A confirmed
            // pickup maps to SetDropoff.
            SupportStage stage = SupportStage.SetPickup;
            if (getPickupDropoffController().isActive()) {
                stage = getPickupDropoffController().isPickupConfirmed() ? SupportStage.SetDropoff : SupportStage.SetPickup;
            } else if (getAcceptedProposalController().isActive()) {
                stage = SupportStage.WaitForRide;
            } else if (inRideController.isActive()) {
                stage = SupportStage.InRide;
            } else if (prebookController.isActive()) {
                stage = SupportStage.Proposal;
            }
            AccountUtils.openSupport(this, stage, false);
        } else if (!prebookController.isTimeslotsOpen()) {
            openMenu();
        }
    };
    private View.OnClickListener helpClickListener = view -> {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showNoConnectionDialog((Activity) this);
            return;
        }
        if (bookingController.isSupportEnabled()) {
            openHelp();
        } else if (!prebookController.isTimeslotsOpen()) {
            openMenu();
        }
    };
    /**
     * Only acts once the map is ready. The first drag marks that the user touched the map, and
     * nothing here clears that mark. Bottom views are hidden while a drag is in progress.
     */
    private MapWrapperLayout.OnMapDragListener mapDragListener = dragging -> {
        if (isMapReady()) {
            bubbleContainsUser = true;
            setBottomViewsVisible(!dragging);
            updateMapControls();
        }
    };

    /**
     * pendingMessage is cleared only when a button is clicked, and the screen is then redrawn for
     * the current state.
     */
    private void showPendingMessage() {
        DialogUtils.showMessage(this, pendingMessage, (dialog, which) -> {
            pendingMessage = null;
            updateScreen(getScreenState());
        });
    }

    /**
     * Shows at most one message per call, chosen in this order: email announcement, welcome text,
     * ride message, profile deep link, then the battery prompt. Each dialog's dismissal continues
     * the chain: welcome leads to the ride message, the ride message to the WAV message, and that
     * to the battery prompt.
     */
    final void showAdditionalMessages() {
        log.info("WELCOME_MESSAGE, showAdditionalMessages");

        // Only the email announcement branch sets welcomeShown. After that branch has run once,
        // every later call returns here without showing anything.
        if (welcomeShown) {
            log.info("WELCOME_MESSAGE, welcome is shown");
            return;
        }

        if (!isFinishing() && pendingEmailAnnouncement.isPresent()) {
            welcomeShown = true;
            EmailAnnouncementDialog welcomeView = new EmailAnnouncementDialog(this,
                    pendingEmailAnnouncement.get(),
                    null,
                    view -> {
                        Analytics.logEventWithAttribute("email_validation_welcome_message", "action_type", "close_popup", MParticle.EventType.Transaction);
                        showRideMessage();
                        showEmailVerificationIfNeeded();
                    }, action -> {
                if (AnnouncementAction.OPEN_MAIL.equals(action)) {
                    Analytics.logEventWithAttribute("email_validation_welcome_message", "action_type", "go_to_mail", MParticle.EventType.Transaction);
                    EmailSender.openMailApp((Context) this);
                } else if (AnnouncementAction.RESEND_EMAIL.equals(action)) {
                    requestResendVerificationEmail();
                }
            });
            // Each pending value is emptied before its dialog is shown, so a second call made
            // while the dialog is open cannot show it twice.
            pendingEmailAnnouncement = Optional.empty();
            DialogUtils.showDialog(this, welcomeView);
        } else if (!isFinishing() && welcomeMessage.isPresent()) {
            log.info("WELCOME_MESSAGE, welcome is present");
            ConfirmationDialog welcomeDialog = new ConfirmationDialog(this,
                    welcomeMessage.get(),
                    () -> UiUtils.postDelayed2(() -> showRideMessage(), 150L));
            // The welcome is stored as shown before the dialog appears, so it counts as shown
            // however the dialog is closed.
            appSettings.setWelcomeMessageShown(true);
            welcomeMessage = Optional.empty();
            DialogUtils.showDialog(this, welcomeDialog);
        } else if (rideMessage.isPresent()) {
            log.info("Show ride message");
            DialogUtils.showMessage(this, rideMessage.get(), (dialog, which) -> UiUtils.postDelayed2(() -> showWavMessage(), 150L));
            rideMessage = Optional.empty();
        } else if (getIntent().hasExtra("profile_deeplink_extra")) {
            getIntent().removeExtra("profile_deeplink_extra");
            DialogUtils.showMessage(this, getString(viavan.rider.R.string.signup_deeplink_already_logged_msg), (dialog, which) -> showBatteryEfficientPrompt());
        } else {
            showBatteryEfficientPrompt();
        }
    }

    final void showProgressLayout() {
        log.info("showProgressLayout()");
        progressLayout.setVisibility(View.VISIBLE);
        // The background is set again on every call so a fresh drawable is started. The resource
        // must be an animation list, or the cast below throws ClassCastException.
        loaderImage.setBackgroundResource(viavan.rider.R.drawable.marker_loader);
        loadingAnimation = (AnimationDrawable) loaderImage.getBackground();
        loadingAnimation.start();
    }

    private void refreshTimeslotsState() {
        getMapController().clearMapFocus();
        // Apply the timeslots state on the main thread after a short delay
        f.b.o.d(500L, TimeUnit.MILLISECONDS, f.b.a.b.b_2.a()).a(() -> {
            // Copies the picker's open state into the booking controller, then hides the timeslots
            // view.
            bookingController.setTimeslotsOpen(prebookController.isTimeslotsOpen());
            setTimeslotsVisible(false);
        }).j();
    }

    private void showRideMessage() {
        if (rideMessage.isPresent()) {
            log.info("WELCOME_MESSAGE, Show ride message");
            DialogUtils.showMessage(this, rideMessage.get(), (dialog, which) -> UiUtils.postDelayed2(() -> showWavMessage(), 150L));
            rideMessage = Optional.empty();
        }
    }

    private void bookRide() {
        requireSelectedPaymentMethod(paymentMethod -> checkPriceIncrease(priceIncrease -> {
            TimeslotSelection selection = getSelectedTimeslot();
            Date windowEnd = null;
            Date windowStart;
            if (selection != null) {
                windowStart = getSelectedTimeslot().getWindowStart();
            } else {
                windowStart = null;
            }
            if (getSelectedTimeslot() != null) {
                windowEnd = getSelectedTimeslot().getWindowEnd();
            }
            Date pickupTime = getSelectedTimeslot() != null ? getSelectedTimeslot().getPickupTime() : new Date();
            // Prebook needs both window ends. A selection missing either end books on demand, with
            // the pickup time taken from the selection, or now when nothing is selected.
            String bookingType = windowStart != null && windowEnd != null ? "prebook" : "on_demand";
            logEvent("BookRide", (Map) new BookRideEventAttributes(this, bookingType));
            // A repeat call while a booking is already in progress does not book again. It only
            // re-enables the confirm button and cancels the proposal timer. That holds when there
            // is no price increase, and for any prebook. An on-demand call that carries a price
            // increase goes on and books again with that increase.
            if (bookingInProgress && (priceIncrease == null || windowStart != null && windowEnd != null)) {
                log.info("BOOK_FLOW, acceptProposalPriceIncrease: enable confirm proposal button");
                setConfirmProposalButtonEnabled(true);
                log.info("BOOK_FLOW, cancel timer, ignore flag");
                cancelProposalTimer();
                return;
            }
            cancelProposalShown = false;
            bookingInProgress = true;
            // Each stop is added only when its flag is set, and both flags start true.
            if (dropoffAddedToRequest) {
                log.info("1CLICK_STEP2, Add dropoff");
                addStopToRequest(dropoffLatLng, dropoffAddress, dropoffShortAddress);
            }
            if (pickupAddedToRequest) {
                log.info("1CLICK_STEP2, Add pickup");
                addStopToRequest(originLatLng, originAddress, originShortAddress);
            }
            if (windowStart != null && windowEnd != null) {
                requestPrebookRide(prebookController.getTimeslotPicker().getSelectedTimeslotMethod(), windowStart, windowEnd, pickupTime);
            } else {
                requestBookRide(paymentMethod, proposalId, getBookingOptions(), priceIncrease,
                        result -> onBookRideResult(paymentMethod, result));
            }
        }));
    }

    /**
     * Does nothing when there is no booking controller or no WAV info.
     */
    private void updateWavState() {
        if (bookingController != null) {
            WavInfo wavInfo = getWavInfo();
            if (wavInfo != null) {
                bookingController.setWavEnabled(wavInfo.isWav());
            }
        }
    }

    private void disableMapOverlay() {
        bookingController.setMapGesturesEnabled(false);
        onUpdateMapOverlay(new MapOverlayEvent(false));
    }

    /**
     * The WAV extra is removed once its dialog is shown, so it appears once per intent. Both
     * buttons end at the battery prompt, and cancel first shows the deep-link message if that
     * extra is still present.
     */
    private void showWavMessage() {
        if (getIntent().hasExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA")) {
            Analytics.logEventOfType("WavSupportRefferal", MParticle.EventType.Navigation);
            DialogUtils.showConfirmation(this, getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA"),
                    getString(viavan.rider.R.string.ok),
                    (dialog, which) -> {
                        handleWavAppExtras();
                        showBatteryEfficientPrompt();
                    },
                    getString(viavan.rider.R.string.cancel),
                    (dialog, which) -> {
                        if (getIntent().hasExtra("profile_deeplink_extra")) {
                            getIntent().removeExtra("profile_deeplink_extra");
                            DialogUtils.showMessage(this, getString(viavan.rider.R.string.signup_deeplink_already_logged_msg), (dialog1, which1) -> showBatteryEfficientPrompt());
                        } else {
                            showBatteryEfficientPrompt();
                        }
                    }, false);
            getIntent().removeExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA");
        } else {
            showBatteryEfficientPrompt();
        }
    }

    /**
     * With an active ride id, the current ride is handled and nothing is cleared. Otherwise the
     * repositories are cleared first, then the extra heartbeat is sent, the ride state is reset,
     * and the supplier is set back to VIA.
     */
    private synchronized void resetRideSession() {
        // clean repositories if the user no longer has an active ride
        if (rideRepository.getRideId().isPresent()) {
            handleCurrentRideRequest();
        } else {
            log.info("BOOK_FLOW, clearRideRepositories() 1");
            clearRepositories();
            log.info("Calling sendExtraHeartbeat() 1");
            sendExtraHeartbeat();
            resetRideState();
            setRideType(RideSupplier.VIA);
        }
    }

    final void openFavorites() {
        Intent intent = new Intent(this, FavoritesActivity.class);
        startActivityAnimated(intent);
    }

    private void stopBatteryMode() {
        batteryModeController.getController().stop();
        if (getMapController() != null) {
            getMapController().refreshMap();
        }
    }

    /**
     * The walkingPathUpdating guard keeps repeated calls from registering a second callback. The
     * listener is polled every walkingIntervalMillis.
     */
    final void startLocationUpdates() {
        log.info("LOCATION_FLOW, Start listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + walkingPathUpdating);
        if (!walkingPathUpdating) {
            locationCallback = BackgroundExecutor.getInstance().requestLocationUpdates(locationListener, walkingIntervalMillis);
            // A null callback means nothing was registered, so the flag stays false and a later
            // call retries.
            walkingPathUpdating = (locationCallback != null);
        }
    }

    private void enableBatteryMode() {
        batteryModeController.getController().start();
    }

    private void stopBatteryEfficientMode() {
        log.info("stopBatteryEffieicntMode");
        BatteryModeManager.getInstance().setEnabled(false);
    }

    /**
     * Each store is null-checked, so this can run before all of them are assigned.
     */
    private void clearRepositories() {
        if(rideRepository!=null){
            rideRepository.drop();
        }
        if(getMapController()!=null) {
            getMapController().resetMapZoom();
        }

        if(zoomTrackingRepository!=null) {
            zoomTrackingRepository.drop();
        }
        if(tripDataStore!=null) {
            tripDataStore.clear();
        }
        if(travelReasonRepository!=null) {
            travelReasonRepository.drop();
        }
    }

    private void stopHeartbeat() {
        log.info("stopHeartBeatFinally()");
        heartbeatStarted = false;
        // A null token removes every callback and message on this handler, not only heartbeat
        // ones.
        heartbeatHandler.removeCallbacksAndMessages(null);    // stop refresh now
    }

    /**
     * Starts the battery-mode controller and then stops it, and stopping also refreshes the map
     * when one exists.
     */
    private void refreshBatteryMode() {
        enableBatteryMode();
        stopBatteryMode();
    }

    /**
     * The flag is cleared only when removal reports success. After a failed removal,
     * startLocationUpdates keeps skipping registration.
     */
    private void stopLocationUpdates() {
        log.info("LOCATION_FLOW, Stop listening for AddressEntity updates; isUpdatingWalkingPathLocation = " + walkingPathUpdating);
        if (walkingPathUpdating) {
            if (BackgroundExecutor.getInstance().removeLocationUpdates(locationCallback)) {
                walkingPathUpdating = false;
            }
        }
    }

    private void dismissDialog() {
        // A local copy is checked, so the field cannot change between the null check and dismiss.
        ConfirmDialog2 boardingPassDialog = this.boardingPassDialog;
        if (boardingPassDialog != null)
            boardingPassDialog.dismiss();
    }

    private void tryToShowDropoffSuggestions2() {
        // Suggestions appear only once the pickup is confirmed, no dropoff is chosen and they are
        // not already on screen. In every other case only the dropoff buttons are enabled.
        if (!pickupController.isSuggestionsShown() && getPickupDropoffController().isPickupConfirmed() && !getPickupDropoffController().isDropoffSelected()) {

            pickupController.setDoneButtonVisible(true);
            pickupController.showDropoffButton();
            // Stack-trace index 3 supplies the caller name in this log line, so it depends on how
            // deep in the stack this method is called from.
            log.info("SPLASH STUCK INVESTIGATION: tryToShowDropoffSuggestions() calling mMapSplashView.hide(). caller method: " + Thread.currentThread().getStackTrace()[3].getMethodName());
            log.info("1CLICK_STEP2, Show dropoff suggestions, after mMapSplashView.hide");
            pickupController.showDropoffSuggestions(getMapController().getCurrentLocation(), pickupLocation, getMapController().getCameraZoom(), center -> {
                getMapController().moveCameraTo(center);
            });

        } else {
            log.info("BOOK_FLOW, tryToShowDropoffSuggestions: enable dropoff buttons");
            getBottomButtonsController().setDropoffButtonsEnabled(true);
        }
    }

    /**
     * Extra passengers add tiers cumulatively: two passengers add the first multiplier, three add
     * the first and second, and exactly four add all three. The base price is converted with
     * integer division, so cents are dropped: 550 cents becomes 5, and three passengers give
     * (first + second) * 5. The result is 0 when no pricing info is stored or there is only one
     * passenger.
     */
    private float calculateExtraPrice() {
        PricingInfoResponse pricingInfo = ViaRiderApplication.getInstance().getSettingsManager().getPricingInfo();

        float result = 0;
        if (pricingInfo != null) {
            int passengerCount = passengersController.getPassengerCount();
            if (passengerCount >= 2) {
                result += (pricingInfo.getScheme().getFirstExtraPriceMultiplier() * (pricingInfo.getScheme().getBasePriceCents() / 100L));
            }
            if (passengerCount >= 3) {
                result += (pricingInfo.getScheme().getSecondExtraPriceMultiplier() * (pricingInfo.getScheme().getBasePriceCents() / 100L));
            }
            if (passengerCount == 4) {
                result += (pricingInfo.getScheme().getThirdExtraPriceMultiplier() * (pricingInfo.getScheme().getBasePriceCents() / 100L));
            }
        }
        return result;
    }

    /**
     * The email banner shows only on the pickup step with no dropoff chosen, and only when the
     * account's email state is NOT_VERIFIED. Otherwise it is hidden, and nothing happens when
     * there is no pickup/dropoff controller.
     */
    private void showEmailVerificationIfNeeded() {

        AccountResponse2 account = ViaRiderApplication.getInstance().getSettingsManager().getAccount();
        if (getPickupDropoffController() != null && MarkerType.PICKUP.equals(activeLocationType) && account != null &&
                account.getRiderAccount().getEmailVerificationState() != null &&
                VerificationState.NOT_VERIFIED.equals(account.getRiderAccount().getEmailVerificationState().getState()) && !getPickupDropoffController().isDropoffSelected()) {
            getPickupDropoffController().showEmailVerificationBanner();
        } else if (getPickupDropoffController() != null) {
            getPickupDropoffController().hideEmailVerificationBanner();
        }
    }

    /**
     * Returns NONE unless the A/B flag is on. Power-save mode takes precedence over battery level.
     * A low battery counts only when the phone is not charging: with a threshold of 20, level 20
     * on battery gives LOW_BATTERY, and level 20 while charging gives NONE.
     */
    private BatteryEfficientMode getBatteryEfficientMode() {
        BatteryEfficientMode returnMode = BatteryEfficientMode.NONE;
        if (abTestingRepository.isABBooleanEnabled("enable_battery_efficient_mode", false)) {
            BatteryInfo batteryInfo = BatteryInfo.from(this);
            // Falls back to BatteryUtils when BatteryInfo has no level.
            int batteryLevel = batteryInfo.isAvailable() ? batteryInfo.getLevel() : BatteryUtils.getBatteryLevel().intValue();
            if (BatteryUtils.isPowerSaveModeOn()) {
                returnMode = BatteryEfficientMode.POWER_SAVE_ON;
            } else if (batteryLevel <= abTestingRepository.getABIntegerVariable("battery_efficient_mode_threshold", RiderConstants.batteryThresholdPercent).intValue()
                    && !BatteryUtils.isCharging()) {
                returnMode = BatteryEfficientMode.LOW_BATTERY;
            }
        }
        return returnMode;
    }

    /**
     * Only passengersController is null-checked, so passengersBubble must already be set whenever
     * that controller is.
     */
    private void updatePassengerControls() {
        if(passengersController!=null) {
            passengersBubble.setPassengersCountText(passengersController.getPassengerCount());
            passengersBubble.setAddPassengerButtonVisibility(passengersController.canAddPassenger());
            passengersBubble.setRemovePassengerButtonVisibility(passengersController.canRemovePassenger());
        }
    }

    /**
     * Falls back to "map_activity_browse" when no screen is active. The checks run in order, so
     * the pickup/dropoff screen wins over waiting and in-ride.
     */
    final String getMapStateName() {
        String mapName = "map_activity_browse";
        ScreenController screenController = inRideController;
        if (getPickupDropoffController() != null && getPickupDropoffController().isActive() && getPickupDropoffController().isPickupConfirmed()) {
            mapName = "set_pickup";
        } else if (getAcceptedProposalController() != null && getAcceptedProposalController().isActive()) {
            mapName = "wait_for_ride";
        } else if (screenController != null && screenController.isActive()) {
            mapName = "in_ride";
        }
        return mapName;
    }
}
