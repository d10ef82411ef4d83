package via.rider.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;
import java.util.Arrays;
import java.util.List;
import via.rider.ViaRiderApplication;
import via.rider.components.InRideLocationButton;
import via.rider.components.ViaDialog;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.PassengersBubble;
import via.rider.components.support.TripSupportButton;
import via.rider.components.timepicker.timeslots.TimeSlotsPicker;
import via.rider.controllers.BottomButtonsController;
import via.rider.controllers.ExpenseCodeMandatoryController;
import via.rider.controllers.InRideController;
import via.rider.controllers.MapController;
import via.rider.controllers.PassengersController;
import via.rider.controllers.PickupController;
import via.rider.controllers.RideController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.controllers.map.MapPresenter;
import via.rider.dialog.ConfirmDialog;
import via.rider.dialog.ExpiredDialog;
import via.rider.dialog.InfoDialog;
import via.rider.dialog.RideBottomSheetDialog;
import via.rider.dialog.RideDialog;
import via.rider.dialog.WidgetDialog;
import via.rider.fragments.support.SupportFragmentListener;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.Product;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideType;
import via.rider.frontend.entity.wav.WavInfo;
import via.rider.frontend.entity.zone.ServiceZone;
import via.rider.frontend.entity.zone.ZoneRoute;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.listeners.ErrorListener;
import via.rider.frontend.listeners.ResponseListener;
import via.rider.frontend.request.BaseRequest;
import via.rider.frontend.request.GetShareConfigurationRequest;
import via.rider.frontend.request.ResendVerificationEmailRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetRideDetailsResponse;
import via.rider.frontend.response.WidgetResponse;
import via.rider.listeners.BookingListener;
import via.rider.listeners.PermissionListener;
import via.rider.listeners.RideUpdateListener;
import via.rider.listeners.map.MapEventListener;
import via.rider.managers.AppConfigManager;
import via.rider.managers.BatteryPromptPreferences;
import via.rider.managers.PlusOneManager;
import via.rider.managers.RideStatusManager;
import via.rider.model.BatteryEfficientMode;
import via.rider.model.Favorite;
import via.rider.model.LastProposalInfo;
import via.rider.model.LocationButtonState;
import via.rider.model.LocationType;
import via.rider.model.RideState;
import via.rider.model.UserHelpInfo;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.BaseRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.AnalyticsUtils;
import via.rider.util.DeepLinkIntentFactory;
import via.rider.util.DialogUtils;
import via.rider.util.Maybe;
import via.rider.util.NetworkUtils;
import via.rider.util.NullSafe;
import via.rider.util.ViaLogger;

/**
 * Map screen that ties together booking, ride status updates, heartbeat scheduling, dialogs and
 * map presentation.
 */
public class MapActivity extends AddressSearchActivity implements RideUpdateListener, SupportFragmentListener, BookingListener, MapEventListener, PermissionListener {
  protected static final ViaLogger log = ViaLogger.getLogger(MapActivity.class);
  /**
   * Volatile so a write is seen by any thread that reads the flag.
   */
  public static volatile boolean active = false;
  protected PickupController pickupController;
  Handler handler2;
  protected RideController rideController;
  protected View contentView;
  protected PricingBreakdownRepository pricingBreakdownRepository;
  protected InRideLocationButton inRideLocationButton;
  protected InRideController inRideController;
  protected PassengersController passengersController;
  protected RideProposalRepository rideProposalRepository;
  protected BottomButtonsController bottomButtonsController;
  protected UserHelpInfoRepository userHelpInfoRepository;
  private MapController mapListener;
  protected PassengersBubble passengersBubble;
  private ExpenseCodeMandatoryController expenseCodeMandatoryController;
  private ZoomTrackingRepository zoomTrackingRepository;
  RideDialog rideDialog;
  private EmailVerificationRepository emailVerificationRepository;
  private AppsFlyerEventsRepository appsFlyerEventsRepository;
  ViaDialog confirmationDialog;
  protected ViaDialog cancelProposalDialog;
  protected ViaDialog genericDialog;
  List<Product> availableProducts;
  private RecentExpenseCodeRepository recentExpenseCodeRepository;
  protected ViaDialog errorDialog;
  private LastProposalInfoRepository lastProposalInfoRepository;
  protected RideBottomSheetDialog bottomSheetDialog;
  private PlusOneManager heartbeatScheduler;
  private ConfirmDialog confirmDialog2;
  protected List<View> overlayViews;
  InfoDialog infoDialog;
  @Nullable
  protected LatLng originLatLng;
  @Nullable
  protected LatLng destinationLatLng;
  private WidgetDialog mapDialog;
  TripSupportButton tripSupportButton;
  protected String originAddressForProposal;
  private ImageView loaderImage;
  protected String addressLine3;
  protected Long proposalId;
  double totalFare;
  protected LatLng pickupLatLng;
  protected LatLng dropoffLatLng;
  private String etaDescription;
  private String driverName;
  private String bookingPickupHeader;
  private String bookingEtaHeader;
  private String bookingCostHeader;
  private String lastErrorMessage;
  protected RideInfo rideInfo;
  protected ServiceZone dropoffLocation;
  protected ViaDrawerLayout drawerLayout;
  private ZendeskSupportActionsController supportActionsController;
  private ExpiredDialog expiredDialog;
  private long lastUpdateTime;
  protected boolean mapInitialized = false;
  protected boolean rideInProgress = false;
  LocationType activeLocationType = LocationType.PICKUP;
  private String cancelReason = "Other";
  protected ZoneRoute activeRoute = null;
  boolean hasPendingBook = true;
  private boolean heartbeatStopped = false;
  /**
   * Volatile so a write on one thread is seen by the next read on another.
   */
  volatile boolean requestInProgress = false;
  protected boolean bookingStarted = false;
  protected boolean heartbeatActive = false;
  /**
   * 30000 is the idle interval; the handlers below compare against this same value before
   * resetting it.
   */
  protected int heartbeatDelay = 30000;
  private boolean bubbleContainsUser = false;
  protected boolean feedbackSent = false;
  protected boolean mapPopupActive = false;
  boolean dialogVisible = false;
  protected int passengerCount = 0;
  protected boolean forceSearch = false;
  protected boolean awaitingProposal = false;
  protected boolean forceCancel = false;
  protected boolean destroyed = false;
  private long lastClickTime = 0L;
  boolean cancelAcknowledged = false;
  public boolean pendingCancellation = false;
  private boolean wasRideStatusChanged = false;
  private boolean screenInitialized = false;
  private boolean rebooking = false;
  private Runnable heartbeatRunnable = new HeartbeatRunnable(this);

  /**
   * Reports the outcome of an operation in one of two ways: success or failure.
   */
  protected interface ResultCallback {

    void onSuccess();

    void onFailure();
  }

  class DefaultErrorListener implements ErrorListener {
    @Override
    public void onErrorResponse(APIError error) {
      // Rethrowing sorts the error by subtype. Auth failures go to the auth handler, and every
      // other APIError gets the generic dialog with a retry option.
      try {
        throw error;
      } catch (AuthError e) {
        AuthErrorHandler.handle(MapActivity.this, e);
      } catch (APIError exception) {
        showApiErrorDialog(exception, new RetryListener(this));
      }
    }
  }

  class RideDetailsResponseListener implements ResponseListener<GetRideDetailsResponse> {
    @Override
    public void onResponse(GetRideDetailsResponse ride) {
      handleCurrentRide(ride);
      onRideStatusChanged(ride, wasRideStatusChanged);
    }
  }

  class BookErrorListener implements ErrorListener {
    @Override
    public void onErrorResponse(APIError error) {
      // Views are re-enabled and the dropoff is cleared before sorting the error, so every failure
      // path leaves the booking screen usable again.
      log.debug("BOOK_FLOW, Enable top view clicks 19");
      enableViewsAfterPickupDropoffSet();
      dropoffLocation = null;
      try {
        throw error;
      } catch (AuthError exception) {
        AuthErrorHandler.handle(MapActivity.this, exception);
      } catch (TException exception) {
        // A TException with an empty message shows nothing. The views are still re-enabled above.
        if (!TextUtils.isEmpty(exception.getMessage())) {
          showTripStateIfNeeded();
          showErrorDialog(exception, null);
        }
      } catch (APIError exception) {
        // Any other API error is passed to the nonce failure handler with no dialog arguments.
        handleNonceFailure(null, null);
      }
    }
  }

  private void syncMapPresenter() {
    if (getMapPresenter() != null) {
      getMapPresenter().setRideController(rideController, selectedRideType);
    }
  }

  private List<Favorite> loadFavorites() {
    return favoritesRepository.getFavoritesList();
  }

  private void resetForNewRide() {
    resetBookingState();
    getAcceptedProposalController().hideAcceptedProposal();
    getAcceptedProposalController().resetViews();
    setRideType(RideType.VIA);
    resetPickupState();
    log.debug("Calling sendExtraHeartbeat() 8");
    sendExtraHeartbeat2();
  }

  private int getInfoWindowHeight() {
    if (contentView == null) {
      return 0;
    } else {
      // Returns a height only while the selected marker's info window is open; otherwise 0.
      if (getMapPresenter().getSelectedMarker() != null && getMapPresenter().getSelectedMarker().isInfoWindowShown()) {
        return contentView.getHeight();
      }
      return 0;
    }
  }

  private void updateScreenForAcceptedState() {
    log.debug("CHECK_ACCEPTED_FLOW, updateScreenForAcceptedState");
    setupMap();
    // The state is switched to ACCEPTED_RIDE before the dialogs and layouts are hidden, and only
    // then are the ride route and driver marker drawn.
    rideState = RideState.ACCEPTED_RIDE;
    getBottomButtonsController().setBookingState(via.rider.eventbus.event.BookingEventType.BOOKED);
    getBottomButtonsController().setButtonType(BottomButtonsController.ButtonType.NO_BUTTON);
    mapPopupActive = true;
    if (passengersController != null) {
      passengersController.setAddButtonVisibility(View.GONE);
      passengersController.setRemoveButtonVisibility(View.GONE);
      passengersController.setCountVisibility(View.GONE);
      passengersController.setBubbleVisibility(View.GONE);
    }
    resetOverlays();
    startLocationUpdates();
    hideAllLayouts();
    hideDialogs();
    if (getMapPresenter() != null) {
      getMapPresenter().hideEtaMarker();
      getMapPresenter().hideProposalRoute();
      getMapPresenter().hideWalkingPath();
      getMapPresenter().refreshVanMarkers();
      getMapPresenter().showRideRoute();
      getMapPresenter().showDriverMarker();
    }
  }

  final LatLng getDriverPosition() {
    // Assumes a marker is selected; there is no null check here.
    return getMapPresenter().getSelectedMarker().getPosition();
  }

  private TimeSlotsPicker getTimeslotsView() {
    return rideController != null ? rideController.getTimeSlotsPicker() : null;
  }

  private int getTripSupportCount() {
    return tripSupportButton != null ? tripSupportButton.getCount(true) : 0;
  }

  private WavInfo getWavInfo2() {
    GetAccountResponse settings = ViaRiderApplication.getInstance().getSettingsManager().getCachedAccount();
    // Uses the cached account first and falls back to the persisted account data when nothing is
    // cached.
    return settings == null
        ? NullSafe.get(() -> ViaRiderApplication.getInstance().getSettingsManager().getPersistedData().getAccountResponse().getWavInfo())
        : settings.getWavInfo();
  }

  private void showBatteryEfficientPrompt() {
    // The prompt shows at most once. The flag is set when the dialog is shown, not when it is
    // answered, so dismissing it also counts. With mode NONE the flag stays unset, and the check
    // repeats on the next call.
    if (!BatteryPromptPreferences.getInstance().wasPromptShown()) {
      BatteryEfficientMode mode = getBatteryEfficientMode();
      if (!BatteryEfficientMode.NONE.equals(mode)) {
        DialogUtils.showTwoButtonDialog(
            this,
            mode.getDescription(this),
            getString(viavan.rider.R.string.yes_turn_on),
            (dialog, which) -> {
              startBatteryEfficientMode2(mode);
              AnalyticsUtils.logEvent(
                  "battery_efficient_mode_turned_on",
                  MParticle.EventType.Transaction,
                  new BatteryModeTurnedOnParams(this, mode));
            },
            getString(viavan.rider.R.string.no_thanks),
            (dialog, which) -> stopBatteryEfficientMode(),
            true);
        BatteryPromptPreferences.getInstance().setPromptShown(true);
        AnalyticsUtils.logEvent(
            "battery_efficient_mode_popup_shown",
            MParticle.EventType.Other,
            new BatteryModePopupShownParams(this, mode));
      } else {
        stopBatteryEfficientMode();
      }
    }
  }

  private void showRideInfoLayout() {
    showPickupLayout(true);
  }

  private void hideAllLayouts() {
    log.debug("Hide all layouts except ride info");
    for (View view : overlayViews) {
      view.setVisibility(View.GONE);
    }
    getAcceptedProposalController().setVisible(false);
    getSuggestionsController().hide();
    log.debug("1CLICK_STEP2, Hide dropoff suggestions list: Hide all layouts");
    pickupController.hideDropoffSuggestions();
  }

  private void clearMapMarkers() {
    if (getMapPresenter() != null) {
      getMapPresenter().clearMarkers();
    }
  }

  private void resetBookingState() {
    mapPopupActive = false;
    if (getMapPresenter() != null) {
      getMapPresenter().clearRoute();
      getMapPresenter().clearWayPoints();
    }
    getAcceptedProposalController().setProposal(null);
    routeManager.clear();
  }

  private void initPassengerBubble() {
    int cachedValue = PlusOneManager.countPassengers(heartbeatScheduler.getCachedPlusOneTypes(this));
    // A cached count of 0 means no plus-one types are loaded yet, so they are fetched. Loading is
    // shown through the third callback and hidden on both success and failure.
    if (cachedValue == 0) {
      heartbeatScheduler.loadPlusOneTypes(
          this,
          data -> {
            log.verbose("initPassengerBubble: Got passenger count");
            passengersController.hideLoading();
            passengersController.setPassengerCount(data.getPlusOneType());
          },
          error -> {
            log.exception("initPassengerBubble: Failed to get passenger count", error);
            passengersController.hideLoading();
          },
          result -> passengersController.showLoading());
    } else {
      passengersController.setPassengerCount(cachedValue);
    }
  }

  final boolean isRideDialogShowing() {
    // Reads the field once, so the null check and isShowing test the same dialog.
    Dialog dialog = rideDialog;
    return dialog != null && dialog.isShowing();
  }

  final boolean isWalkingMapActivatedInPolygon() {
    log.debug("isWalkingMapActivatedInPolygon called");
    MapPresenter mapPresenter = getMapPresenter();
    if (mapPresenter != null && getMapPresenter().getSelectedMarker() != null) {
      LatLng position = getMapPresenter().getSelectedMarker().getPosition();
      if (position != null) {
        ServiceZone zone = findZone(position);
        log.debug("isWalkingMapActivatedInPolygon inside if returning "
            + (zone != null && zone.showWalkingMap()));
        return zone != null && zone.showWalkingMap();
      }
    }
    log.debug("isWalkingMapActivatedInPolygon returning false");
    return false;
  }

  private void trackWaitForRideImpression() {
    AnalyticsUtils.logEvent("wait_for_ride_impression", MParticle.EventType.Other, new WaitForRideImpressionParams(this));
  }

  final void refreshRideControllerWhenReady() {
    runWhenMapReady(result -> rideController.refresh());
  }

  private void onEmptyRideDetails() {
    log.debug("HB_RIDE_STATUS, onEmptyRideDetails");
    rideInProgress = false;
    // The heartbeat interval is reset only when it differs from the 30000 idle value used
    // elsewhere.
    if (heartbeatDelay != 30000) {
      setHeartbeatInterval(30000, "No Ride");
    }
    if (getMapPresenter() != null && !rideController.isScheduledRideMode()) {
      getMapPresenter().resetToCurrentLocation();
    }
    // Ride cleanup is skipped while a ride dialog is open or when no ride id is stored; in those
    // cases only the rebooking flag is cleared.
    Dialog dialog = rideDialog;
    if (dialog != null && dialog.isShowing() || rideRepository.getRideId() == null
        || rideRepository.getRideId().equals(Maybe.empty())) {
      rebooking = false;
    } else {
      // -1 marks "no id". isPresent is checked first, so orElse(null) is never the value unboxed
      // here.
      long rideId;
      if (rideRepository.getRideId().isPresent()) {
        rideId = rideRepository.getRideId().orElse(null);
      } else {
        rideId = -1L;
      }
      if (rideId != -1L) {
        // Records the finished ride as the user's last ride, updating the stored help info or
        // creating it for a first ride.
        Maybe<Credentials> credentials = credentialsRepository.getCredentials();
        if (credentials.isPresent()) {
          long userId = credentials.get().getId();
          UserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(userId);
          if (userHelpInfo != null) {
            userHelpInfo.setLastRideId(rideId);
            userHelpInfoRepository.updateUserHelpInfo(userId, userHelpInfo);
          } else {
            UserHelpInfo newUserHelpInfo = new UserHelpInfo(userId);
            newUserHelpInfo.setLastRideId(rideId);
            userHelpInfoRepository.add(newUserHelpInfo);
          }
        }
      }
      setRideType(RideType.VIA);
      inRideController.setRideEnded(true);
      // During a rebook, pickup state, passenger count and plus-one types are kept, and the flag
      // is consumed so it applies only once.
      if (!rebooking) {
        resetPickupState();
        if (passengersController != null) {
          passengersController.setPassengerCount(1);
        }
        heartbeatScheduler.setPlusOneTypes(null);
      } else {
        log.debug("Rebooking state");
        rebooking = false;
      }
      appsFlyerEventsRepository.drop();
      resetRideViews();
    }
    // Runs in every case, including skipped cleanup. Map gestures stay off while in scheduled ride
    // mode.
    setPendingRequests(0);
    setMapGesturesEnabled(!rideController.isScheduledRideMode());
  }

  private void showNonceGenerationError() {
    genericDialog = DialogUtils.showMessageDialog(this, getString(viavan.rider.R.string.gpay_error_booking_generate_nonce), (dialog, which) -> {
      dropoffLocation = null;
      bookingStarted = false;
      restoreBookingScreen();
    });
  }

  private void onCancelRideConfirmed() {
    getAcceptedProposalController().onRideCancelled();
    clearMapMarkers();
    resetBookingState();
    // Markers and booking state are cleared before the network check. Without a connection the map
    // stays cleared, but proposalId is kept and no proposals are refetched.
    if (!NetworkUtils.isNetworkAvailable(this)) {
      DialogUtils.showNoInternetDialog(this, null);
      return;
    }
    proposalId = null;
    showProgressLayout2();
    clearPendingRide();
    // With no passengers controller, the refresh requests one passenger.
    refreshProposals(false, passengersController != null ? passengersController.getPassengerCount() : 1);
    setPendingRequests(0);
    logAnalyticsEvent("Cancel_ride_confirmed");
  }

  private void resetPickup() {
    // Does nothing while the bottom button is in the DROPOFF state.
    if (!getBottomButtonsController().getButtonType().equals(BottomButtonsController.ButtonType.DROPOFF)) {
      showRideInfoLayout();
      pickupLatLng = null;
      log.debug("CHECK_DO_DUPLICAION, 9. mPickupLatLng = " + pickupLatLng);
      // A stored ride is marked ended and dropped only when a non-empty ride id exists.
      if (rideRepository.getRideId() != null && !rideRepository.getRideId().equals(Maybe.empty())) {
        inRideController.setRideEnded(true);
        rideRepository.drop();
      }
      showTripStateIfNeeded();
    }
  }

  private void onRideStatusCancelled() {
    log.debug("HB_RIDE_STATUS, onRideStatusCancelled, mWasRideStatusChanged = " + wasRideStatusChanged);
    // && binds tighter than ||, so this runs in two cases: the status really changed and no
    // cancellation has been acknowledged, or it did not change but an earlier call deferred it.
    // Example: the first unchanged report only sets pendingCancellation; the next unchanged report
    // does the reset and clears the flag.
    if (wasRideStatusChanged && !cancelAcknowledged || !wasRideStatusChanged && pendingCancellation) {
      log.debug("HB_RIDE_STATUS, !SKIP onRideStatusCancelled");
      rideState = RideState.NONE;
      proposalId = null;
      resetRideScreen(true);
      setPassengerCount(0);
      pendingCancellation = false;
      rideInProgress = false;
      setRideType(RideType.VIA);
      clearPendingRide();
      appsFlyerEventsRepository.drop();
      resetRideViews();
      BaseRepository repository = rideRepository;
      if (repository != null) {
        repository.drop();
      }
      if (getMapPresenter() != null) {
        getMapPresenter().clearRide();
      }
      if (heartbeatDelay != 30000) {
        setHeartbeatInterval(30000, "Ride Canceled");
      }
    } else {
      log.debug("HB_RIDE_STATUS, SKIP onRideStatusCancelled");
      // Defers the reset to the next call. Because pendingCancellation is public, other code can
      // also make the next unchanged report apply the cancellation.
      pendingCancellation = true;
    }
  }

  private void onRideStatusPickupMissed() {
    log.debug("HB_RIDE_STATUS, onRideStatusPickupMissed, mWasRideStatusChanged = " + wasRideStatusChanged);
    // Acts only on a real status change, so repeated missed-pickup reports do not reset the screen
    // again.
    if (wasRideStatusChanged) {
      rideState = RideState.NONE;
      proposalId = null;
      rideInProgress = false;
      setRideType(RideType.VIA);
      setPassengerCount(0);
      resetRideScreen(true);
      clearPendingRide();
      appsFlyerEventsRepository.drop();
      showRideInfoLayout();
      rideRepository.drop();
      if (getMapPresenter() != null) {
        getMapPresenter().clearRide();
      }
      BaseRepository repository = rideRepository;
      if (repository != null) {
        repository.drop();
      }
      sendExtraHeartbeat2();
    }
  }

  private void onRideStatusReassigned() {
    log.debug("HB_RIDE_STATUS, onRideStatusReassigned, mWasRideStatusChanged = " + wasRideStatusChanged);
    // Only a real status change resets the views and pickup state.
    if (wasRideStatusChanged) {
      resetRideViews();
      resetPickupState();
      rideInProgress = false;
    }
  }

  private void handleIntentPage() {
    // "zopim_chat_page" opens chat directly; any other page goes through the deep link factory,
    // and pendingIntentPage is set only when the factory returns an intent.
    String page = getIntent().getStringExtra("page");
    if (!TextUtils.isEmpty(page)) {
      if (page.equals("zopim_chat_page")) {
        supportActionsController.openChat(null);
      } else {
        Intent intent = new DeepLinkIntentFactory().createIntent(
            this,
            page,
            getIntent().getStringExtra("promo_code"),
            getIntent().getStringExtra("purchase_subscription_id"),
            getIntent().getStringExtra("~campaign"),
            AppConfigManager.Holder.getInstance(),
            appConfig.isInboxEnabled(),
            featureFlags.allowPreschedulingRides());
        if (intent != null) {
          pendingIntentPage = true;
          startPageIntent(intent);
        }
      }
      // Extras are removed after handling, so a later pass over the same intent does not open the
      // page again.
      getIntent().removeExtra("page");
      getIntent().removeExtra("promo_code");
      getIntent().removeExtra("purchase_subscription_id");
    }
  }

  private void showPromoDialog() {
    WidgetResponse widgetResponse = ViaRiderApplication.getInstance().getSettingsManager().getWidgetResponse();
    if (permissionState.isGranted()) {
      // isFinishing is checked again before show because setupMap and the dialog setup run in
      // between.
      if (!isFinishing() && widgetResponse != null) {
        setupMap();
        mapDialog = new WidgetDialog(this, widgetResponse);
        mapDialog.setRideCost(getRideCostAsDouble());
        mapDialog.setPassengerCount(passengersController.getPassengerCount());
        // The price estimate is set only when an origin marker exists; otherwise the dialog shows
        // without it.
        if (getMapPresenter().getOriginMarker() != null) {
          mapDialog.setPriceEstimate(
              calculateExtraPrice(
                  getMapPresenter().getOriginMarker().getPosition(),
                  getMapPresenter().getDropoffPosition()));
        }
        if (!isFinishing()) {
          mapDialog.show();
        }
      }
    }
  }

  private void removeVanMarkers2() {
    log.debug("removeVanMarkers()");
    if (getMapPresenter() != null) {
      getMapPresenter().removeVanMarkers();
    }
    // Returns the location button to its plain LOCATION state along with removing the vans.
    locationButton.setTag(LocationButtonState.LOCATION);
    locationButton.setImageResource(viavan.rider.R.drawable.bg_focus_map_btn);
    dialogVisible = false;
    hideOverlays();
    hideRouteOverlay();
    if (getMapPresenter() != null) {
      getMapPresenter().refreshVanMarkers();
    }
  }

  final void requestShareConfiguration() {
    log.debug("Requesting share configuration");
    // Progress is turned on here; none of the callbacks below turn it off.
    setProgressVisible(true);
    BaseRequest request = new GetShareConfigurationRequest(
        getAuthParams(),
        getDeviceId(), getVersion(),
        Arrays.asList("contact_us_email_address"),
        response -> {
          log.debug("Share configuration received");
          // A null response, a missing configuration or an error all pass null, so
          // showSupportEmail must handle a missing address.
          if (response != null && response.getShareConfiguration() != null) {
            showSupportEmail((String) response.getShareConfiguration().get("contact_us_email_address"));
          } else {
            showSupportEmail(null);
          }
        },
        error -> {
          log.debug("Share configuration: error " + error.getMessage());
          showSupportEmail(null);
        });
    request.send();
  }

  private void requestResendVerificationEmail() {
    Maybe<Credentials> credentialsOptional = credentialsRepository.getCredentials();
    // Progress is shown before the login check, so the logged-out branch leaves it visible.
    showProgressLayout2();
    if (credentialsOptional.isPresent()) {
      Credentials credentials = null;
      if (credentialsOptional.isPresent()) {
        credentials = credentialsOptional.get();
      }
      BaseRequest request = new ResendVerificationEmailRequest(
          credentials,
          getDeviceId(),
          getVersion(),
          response -> {
            log.info("requestResendVerificationEmail SUCCEED");
            if (ViaRiderApplication.getInstance().getSettingsManager().getCachedAccount().getRiderAccount() != null) {
              ViaRiderApplication.getInstance().getSettingsManager().getCachedAccount().getRiderAccount()
                  .setEmailVerificationState(response.getEmailVerificationState());
            }
            // On success the verification banner is hidden and the resend is recorded; the cached
            // account is updated only when it has a rider account.
            emailVerificationView.setVisibility(View.GONE);
            emailVerificationRepository.setEmailResent(true);
          },
          error -> {
            log.info("requestResendVerificationEmail onErrorResponse: " + error.getMessage());
            hideProgressLayout2();
            showErrorDialog(error, null);
          });
      request.send();
    } else {
      log.error("requestResendVerificationEmail was called while user is not logged in");
    }
  }

  final void showTripStateIfNeeded() {
    RideStatus bookingState = RideStatusManager.getInstance().getStatus();
    // Pickup state is reset for any status other than ACCEPTED or BOARDED, including a null
    // status, because equals on the constant returns false for null.
    if (!(RideStatus.ACCEPTED.equals(bookingState) || RideStatus.BOARDED.equals(bookingState))) {
      resetPickupState();
    }
  }

  private void resetRideState2() {
    clearPendingRide();
    setPassengerCount(0);
    removeVanMarkers2();
    rideState = RideState.NONE;
    showRideInfoLayout();
    getMapPresenter().resetMap();
    awaitingProposal = false;
    forceCancel = false;
  }

  private void restartHeartBeat2() {
    log.debug("restartHeartBeat()");
    heartbeatStopped = false;
    // Removes any queued heartbeat before asking for a new one, so two runnables never run in
    // parallel on this handler.
    if (handler2 != null) {
      handler2.removeCallbacks(heartbeatRunnable);
    }
    updateRidingHeartbeat(false);
  }

  final void sendExtraHeartbeat2() {
    restartHeartBeat2();
  }

  /**
   * heartbeatActive stops a second heartbeat loop from starting.
   */
  final void startHeartbeatIfIdle() {
    if (!heartbeatActive) {
      prepareHeartbeat();
      startHeartbeat(new HeartbeatCallback(this));
    }
  }

  private void refreshPassengersIfVisible() {
    if (isInForeground() && passengersController != null) {
      refreshPassengers();
    }
  }

  private void showWaitingForProposals() {
    disableMapOverlay();
    selectedRideType = RideType.VIA;
    applyRideType(selectedRideType);
    rideController.prepareForProposals();
    enableViewsAfterPickupDropoffSet();
    pickupController.disable();
    getMapPresenter().setBottomPadding(0);
    getPickupDropoffController().collapse();
    pickupController.hideDropoffSuggestions();
    hideDialogs();
    getPickupDropoffController().setClickable(false);
    if (getMapPresenter().getLocationMarker() != null) {
      getMapPresenter().getLocationMarker().setVisible(true);
    }
    // Marks booking as started and locks map gestures, passenger editing and bottom buttons until
    // proposals arrive.
    bookingStarted = true;
    setMapGesturesEnabled(false);
    passengersController.disableEditing();
    bottomButtonsController.disableButtons();
    // The controller gets origin, destination, addresses and ride type before the presenter enters
    // the waiting state, which receives this controller.
    rideController.setOrigin(originLatLng);
    rideController.setDestination(dropoffLatLng);
    LastProposalInfo lastProposalInfo = lastProposalInfoRepository.getLastProposalInfo();
    String lastOrigin = lastProposalInfo != null ?
            lastProposalInfoRepository.getLastProposalInfo().getOrigin() : null;
    String lastDestination = lastProposalInfoRepository.getLastProposalInfo() != null ?
            lastProposalInfoRepository.getLastProposalInfo().getDestination() : null;
    log.debug("ADDRESS_ISSUES, lastOrigin = " + lastOrigin + ", origin = " + originAddressForProposal
            + ", lastDestination = " + lastDestination + ", destination = " + addressLine3);
    // Empty addresses fall back to the last stored proposal's origin and destination, which may
    // still be null.
    originAddressForProposal = !TextUtils.isEmpty(originAddressForProposal) ? originAddressForProposal : lastOrigin;
    addressLine3 = !TextUtils.isEmpty(addressLine3) ? addressLine3 : lastDestination;
    rideController.setOriginAddress(originAddressForProposal);
    rideController.setDestinationAddress(addressLine3);
    rideController.setRideType(selectedRideType);
    rideController.showProposalsLoading();
    if (getMapPresenter() != null) {
      setupMap();
      ViaRiderApplication.getInstance().getEventLogger().log(String.format("setWaitingForProposalsState: mOriginLatLng = %1$s, mDropoffLatLng = %2$s", originLatLng, destinationLatLng));
      getMapPresenter().showWaitingForProposals(true, selectedRideType, getRideStateFlag(), rideController, getPickupDropoffState());
    }
    syncMapPresenter();
    scheduleStateRefresh();
  }
}
