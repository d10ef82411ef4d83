package via.rider.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import androidx.appcompat.app.ActionBarDrawerToggle;
import com.google.android.gms.maps.GoogleMap;
import com.leanplum.Leanplum;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.components.DrawerToggle;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.map.SupportActionsView;
import via.rider.components.support.TripSupportButton;
import via.rider.controllers.BookingController;
import via.rider.controllers.DropoffSuggestionsController;
import via.rider.controllers.MapEventsController;
import via.rider.controllers.MapMarkersController;
import via.rider.controllers.PickupDropoffController;
import via.rider.controllers.ProposalController;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.controllers.map.MapCameraListener;
import via.rider.controllers.map.ProposalMapController;
import via.rider.dialog.BoardingPassDialog;
import via.rider.dialog.FeedbackDialog;
import via.rider.dialog.ProposalExpiredDialog;
import via.rider.eventbus.event.AccountLoadedEvent;
import via.rider.eventbus.event.GetPreschedulingTimeslotsEvent;
import via.rider.eventbus.event.GoToFavoritesSelectedEvent;
import via.rider.eventbus.event.HideDropoffSuggestionsEvent;
import via.rider.eventbus.event.InRideSupportButtonClickEvent;
import via.rider.eventbus.event.InRideViewVisibilityChangeEvent;
import via.rider.eventbus.event.InboxCountChangeEvent;
import via.rider.eventbus.event.LogoutEvent;
import via.rider.eventbus.event.NavigationDrawerClosedEvent;
import via.rider.eventbus.event.NavigationDrawerOpenedEvent;
import via.rider.eventbus.event.NextJourneysCountChangeEvent;
import via.rider.eventbus.event.PickupAddressClickEvent;
import via.rider.eventbus.event.ProposalAnimationEndEvent;
import via.rider.eventbus.event.ProposalChangedEvent;
import via.rider.eventbus.event.ProposalTimerFinishedEvent;
import via.rider.eventbus.event.RefreshEmailVerificationEvent;
import via.rider.eventbus.event.ResetPickupCameraChangeEvent;
import via.rider.eventbus.event.RideScheduleTimeSetEvent;
import via.rider.eventbus.event.ServiceAreasFetchedEvent;
import via.rider.eventbus.event.SetDropoffBlockingEvent;
import via.rider.eventbus.event.SetPickupBlockingEvent;
import via.rider.eventbus.event.ShowAdditionalMessagesEvent;
import via.rider.eventbus.event.ShowBoardingPassEvent;
import via.rider.eventbus.event.ShowWalkingRouteEvent;
import via.rider.exception.CrashReporter;
import via.rider.fragments.MapPreparationListener;
import via.rider.frontend.entity.location.RiderLocation;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideType;
import via.rider.frontend.entity.support.zendesk.SupportAction;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.listeners.ErrorListener;
import via.rider.frontend.listeners.ResponseListener;
import via.rider.frontend.request.GetTripSupportActionsRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.listeners.AddressCallback;
import via.rider.listeners.AddressSelectionListener;
import via.rider.listeners.MapInteractionListener;
import via.rider.listeners.RideUpdateListener;
import via.rider.listeners.RouteListener;
import via.rider.managers.FeatureFlags;
import via.rider.managers.RideStateManager;
import via.rider.model.AddressEntity;
import via.rider.model.AddressType;
import via.rider.model.CallerInfo;
import via.rider.model.MarkerType;
import via.rider.model.ProposalDeeplink;
import via.rider.model.RideState;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.Analytics;
import via.rider.util.DialogUtils;
import via.rider.util.KioskTimeoutManager;
import via.rider.util.KioskUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.Optional;
import via.rider.util.UiUtils;
import via.rider.util.address.AddressRequest;
import via.rider.util.address.listener.AddressResolveListener;

/**
 * Main map screen. It reacts to bus events for proposals, pickup and dropoff, account and support,
 * and coordinates the booking controllers with the map presenter.
 */
public class MapActivity extends AddressSearchActivity implements
        RideUpdateListener,
        MapPreparationListener,
        AddressSelectionListener,
        RouteListener,
        MapInteractionListener {

    protected static final Logger log = Logger.getLogger(MapActivity.class);

    protected BookingController bookingController;
    private AnimationDrawable loadingAnimation;
    protected DropoffSuggestionsController dropoffSuggestionsController;
    protected ProposalController proposalController;
    protected View bottomLayout;
    protected PickupDropoffController pickupDropoffController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected InRideLocationButton inRideLocationButton;
    protected MapMarkersController mapMarkersController;
    protected RideProposalRepository rideProposalRepository;
    private MapEventsController mapEventsController;
    RideCounterRepository rideCounterRepository;
    private MapCameraListener cameraListener;
    private ZoomTrackingRepository zoomTrackingRepository;
    FeedbackDialog feedbackDialog;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    GenericBottomSheetView bottomSheetView;
    TripSupportButton tripSupportButton;
    protected String destinationAddress;
    protected String destinationShortAddress;
    protected String addressLine3;
    private String pickupAddressText;
    protected Long proposalId;
    private String lastErrorMessage;
    private BoardingPassDialog boardingPassDialog;
    private String etaDescription;
    private String driverName;
    private String bookingPickupHeader;
    private String bookingEtaHeader;
    private String bookingCostHeader;
    protected RiderLocation pickupLocation;
    protected ProposalType proposalType;
    private ZendeskSupportActionsController zendeskSupportActionsController;
    protected DrawerToggle drawerToggle;
    private ProposalExpiredDialog expiredDialog;
    private Optional<String> pendingAddress = Optional.empty();
    private boolean bookingInProgress = false;
    protected boolean activityResumed = false;
    MarkerType activeLocationType = MarkerType.PICKUP;
    private String originFavoriteLabel = "N/A";
    private boolean boardedDropoffShown = false;
    /**
     * Volatile so that a write from one thread is seen by reads on another.
     */
    volatile boolean proposalRequestInProgress = false;
    protected boolean cancelProposalShown = false;
    protected boolean mapPopupActive = false;
    protected boolean extremePricing = false;
    protected boolean driverArrived = false;
    boolean dropoffBlocked = false;
    private boolean skipRideUpdate = false;
    private RideStatus currentRideStatus = null;
    protected boolean bookFlowWaiting = false;
    protected boolean favoritesOpen = false;
    private boolean logoutPending = false;
    private AddressResolveListener pickupAddressResolveListener = new PickupAddressResolveListener(this);
    private ProposalMapController.ProposalEvents.Callback proposalRouteCallback = this::refreshProposalRoute;
    // Used as the top bar menu listener in kiosk mode
    private View.OnClickListener menuClickListener = view -> {
        // Without a connection nothing else happens. A shown back button takes priority over
        // loading the profile. Loading the profile is skipped while a booking is in progress.
        if (!NetworkUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog((Activity) this);
            return;
        }
        if (bookingController.isBackButtonShown()) {
            onBackButtonClicked();
        } else if (!proposalController.isBookingInProgress()) {
            loadProfilePaymentAccount();
        }
    };

    protected interface ActionCallback {
        void onConfirm();

        void onNegative();
    }

    class ApiErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // Rethrowing the error lets the catch clauses pick the handler by its runtime type.
            // The AuthError clause must stay first: an AuthError goes to the auth handler, and
            // every other APIError shows the generic dialog.
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handle(MapActivity.this, authError);
            } catch (APIError apiError) {
                MapActivity.this.showApiError(apiError, new ApiErrorDialogListener(this));
            }
        }
    }

    class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {
            // The heartbeat is handled before ride-update listeners are notified. Listeners get
            // the current skip flag.
            MapActivity.this.handleHeartBeatResponse(response);
            MapActivity activity = MapActivity.this;
            activity.notifyRideUpdate(response, activity.skipRideUpdate);
        }
    }

    class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            MapActivity.log.debug("BOOK_FLOW, Enable top view clicks 19");
            // Views are re-enabled first, so the screen is never left locked whichever branch
            // handles the error below.
            MapActivity.this.enableViewsAfterPickupDropoffSet();
            MapActivity activity = MapActivity.this;
            // The destination is cleared on every booking failure, before the error type is
            // examined. The next booking attempt then has to set it again.
            activity.destinationLatLng = null;
            // Same rethrow dispatch as ApiErrorListener. The order of the clauses decides which
            // handler wins, so the more specific AuthError and TException come before the
            // catch-all APIError.
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handle(activity, authError);
            } catch (TException tException) {
                // A TException with an empty or null message is swallowed silently. It then
                // neither restores the trip state nor shows a dialog.
                if (!TextUtils.isEmpty(tException.getMessage())) {
                    MapActivity.this.showTripStateIfNeeded();
                    MapActivity.this.showErrorDialog((Throwable) tException, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError apiError) {
                activity.showBookingError(null, null);
            }
        }
    }

    /**
     * Priority 1 delivers this before subscribers of the same event that use the default priority.
     * Account state is therefore stored here before they run.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onGetAccountResponse(GetAccountResponse accountResponse) {
        handleProfileDeeplink(accountResponse.getMessage());
        CrashReporter crashReporter = ViaRiderApplication.getInstance().getCrashReporter();
        crashReporter.setCustomKey("rider_id", getRider().getId());
        crashReporter.setCustomKey("email", accountResponse.getRiderAccount().getRiderProfile().getContact().getEmail());
        // && binds tighter than ||, so this reads as (options non-null and non-empty) OR an active
        // subscription exists. An empty options list with an active subscription still counts as
        // available.
        riderSettings.setViaPassAvailable(accountResponse.getSubscriptionPurchaseOptions() != null
                && !accountResponse.getSubscriptionPurchaseOptions().isEmpty()
                || accountResponse.getRiderAccount().getActiveSubscription() != null);
        crashReporter.setUserEmail(accountResponse.getRiderAccount().getRiderProfile().getContact().getEmail());
        if (getRider() != null) {
            crashReporter.setUserId(String.valueOf(getRider().getId()));
        }
        ViaRiderApplication.getInstance().getAccountManager().setRiderAccount(accountResponse.getRiderAccount());
        updateDrawerProfile(accountResponse.getRiderAccount().getRiderProfile());
        if (FeatureFlags.LEANPLUM.isEnabled()) {
            updateLeanplumProfile(accountResponse.getRiderAccount().getRiderProfile());
        }
        updateAnalyticsProfile(accountResponse.getRiderAccount().getRiderProfile());
        updateRiderProfile(accountResponse.getRiderAccount().getRiderProfile());
        setRiderId(getRider().getId());
        log.debug("Rides count = " + rideCounterRepository.getFinishedRidesCount());
        log.debug("Balance = " + accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());
        showBalance(accountResponse.getRiderAccount().getAccountBalance().getBalanceAsString());
        getMenuController().setAccount(accountResponse);
        bookingController.setAccount(accountResponse);
        bookingController.updateState(isRideInProgress(), false, false);
        // Kiosk mode swaps in menuClickListener. It handles back navigation and profile loading
        // instead of the regular book-ride action.
        if (KioskUtils.isKioskMode()) {
            bookingController.setMenuClickListener(menuClickListener);
        } else {
            bookingController.setMenuClickListener(bookRideClickListener);
        }
        if (getPickupDropoffController() != null && accountResponse.getRiderAccount().getEmailVerificationState() != null) {
            getPickupDropoffController().setEmailWarning(accountResponse.getRiderAccount().getEmailVerificationState().getWarningTitle());
        }
        showEmailVerificationIfNeeded();
        // The event is posted before onAccountLoaded runs, so other subscribers see the account
        // already stored in the account manager.
        ViaRiderApplication.getInstance().getEventBus().post(new AccountLoadedEvent());
        onAccountLoaded();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetPreschedulingTimeslots(GetPreschedulingTimeslotsEvent timeslotsEvent) {
        setDropoffSuggestionsEnabled(true);
        requestPreschedulingTimeslots(new PreschedulingTimeslotsCallback(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoToFavoritesSelected(GoToFavoritesSelectedEvent favoritesEvent) {
        // Favorites open 300 ms after the event rather than immediately.
        new Handler().postDelayed(new OpenFavoritesRunnable(this), 300L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideDropoffSuggestions(HideDropoffSuggestionsEvent hideEvent) {
        log.debug("1CLICK_STEP2, Hide dropoff suggestions, not enough items");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInRideSupportButtonClick(InRideSupportButtonClickEvent inRideSupportEvent) {
        log.debug("SupportCenter: Requesting support actions");
        SupportActionsView supportActionsView = new SupportActionsView(this).setLoading(true);
        RideStatus status;
        GetTripSupportActionsRequest request;
        // When no ride status is known yet, -1 is sent in place of an ordinal. Both callbacks wait
        // 1000 ms before updating the sheet.
        request = new GetTripSupportActionsRequest(getRider(), getCityId(), getClientDetails(), "1", getRider().getId(),
                (status = currentRideStatus) == null ? -1 : status.ordinal(),
                supportActions -> UiUtils.postDelayed(() -> {
                    log.debug("SupportCenter: support actions received");
                    setSupportActions(supportActions);
                    showSupportActions(supportActionsView, supportActions);
                }, 1000L),
                error -> UiUtils.postDelayed(() -> {
                    log.error("SupportCenter: support actions error", error);
                    showSupportActions(supportActionsView, null);
                }, 1000L));
        // The sheet is wired to the request and shown in its loading state before the request is
        // sent. The delayed callbacks then always find the sheet in place.
        bottomSheetView.setListener(new SupportSheetListener(this, request));
        bottomSheetView.setContent(supportActionsView).setCancelable(true).setDraggable(false).setDimBackground(true).setVisible(true);
        request.send();
        trackEvent("live_support_icon_click", (HashMap) null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInRideViewVisibilityChange(InRideViewVisibilityChangeEvent visibilityEvent) {
        if (visibilityEvent.isVisible()) {
            tripSupportButton.setVisibility(View.GONE);
            setMapPaddings(0);
        } else {
            HeartBeatResponse response = RideStateManager.getInstance().getLastHeartBeatResponse();
            // A missing heartbeat passes null trip support to the button. Map paddings are reset
            // only if the button reports that it was shown.
            tripSupportButton.bind(response != null ? response.getTripSupport() : null, shown -> {
                if (shown) {
                    setMapPaddings(0);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInboxCountChange(InboxCountChangeEvent inboxEvent) {
        bookingController.setBadgeVisibility(hasInboxBadge() ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent logoutEvent) {
        log.debug("onLogoutEvent");
        DialogUtils.showDialog(this, getString(viavan.rider.R.string.logout_message), getString(viavan.rider.R.string.logout_yes),
                (dialog, which) -> {
            KioskTimeoutManager.getInstance().stopUserInactivityMonitoring();
            logout();
        }, getString(viavan.rider.R.string.logout_no), null, false);
    }

    @Override
    public void onMapLoaded() {
        // The field is copied to a local before the null check. Markers are refreshed before the
        // superclass handles the loaded map.
        MapMarkersController markersController = mapMarkersController;
        if (markersController != null) {
            markersController.refresh();
        }
        super.onMapLoaded();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // The camera listener is created after the superclass has set up the map, even when no
        // presenter exists to receive it.
        cameraListener = new MapCameraListener(this, mapFragment);
        if (getMapPresenter() != null) {
            getMapPresenter().setMapEventsController(mapEventsController);
            getMapPresenter().setBottomButtonsController(getBottomButtonsController());
            getMapPresenter().setRouteListener((RouteListener) this);
            getMapPresenter().setCameraListener(cameraListener);
            getMapPresenter().setProposalCallback(proposalRouteCallback, new ProposalMapCallbackListener(this));
        }
        // Deferred until the map controller is ready. Only an ACCEPTED ride shows the walking
        // route here.
        getMapController().runWhenReady(() -> {
            if (RideStateManager.getInstance().getRideStatus() != null) {
                switch (RideStateManager.getInstance().getRideStatus()) {
                    case ACCEPTED:
                        onShowWalkingRoute(new ShowWalkingRouteEvent());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationDrawerClosed(NavigationDrawerClosedEvent drawerEvent) {
        if (getPickupDropoffController().isViewReady()) {
            getPickupDropoffController().onDrawerClosed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationDrawerOpened(NavigationDrawerOpenedEvent drawerEvent) {
        if (getPickupDropoffController().isViewReady()) {
            getPickupDropoffController().onDrawerOpened();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        log.debug("1CLICK_STEP2, onNewIntent(" + intent + ")");
        String page = intent.getStringExtra("page");
        // The chat page extra takes precedence. Only intents without it are checked for a proposal
        // deeplink, and a null deeplink is ignored.
        if (!TextUtils.isEmpty(page) && page.equals("zopim_chat_page")) {
            zendeskSupportActionsController.openChat((SupportAction) null);
        } else {
            ProposalDeeplink deeplink = readProposalDeeplink(intent);
            if (deeplink != null) {
                handleProposalDeeplink(deeplink);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNextJourneysCountChange(NextJourneysCountChangeEvent journeyEvent) {
        log.debug("Prescheduled rides count change. New value = " + journeyEvent.getCount());
        // The badge stays visible if there is an inbox badge. Without one, it is visible only when
        // prescheduling is allowed and the count is above zero. No inbox badge, prescheduling
        // allowed, count 0 gives GONE; count 2 gives VISIBLE.
        bookingController.setBadgeVisibility(!hasInboxBadge() && (!serviceAreaSettings.allowPreschedulingRides() || journeyEvent.getCount() <= 0) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared after the superclass pause, so code reading it treats the screen as
        // no longer in the foreground.
        activityResumed = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPickupAddressClick(PickupAddressClickEvent pickupEvent) {
        switch (pickupEvent.getPickupState()) {
            case PICKUP_NOT_SET:
                setTopViewsEnabled(false);
                getBottomButtonsController().resetPickupButton();
                onPickupNotSet();
                break;
            case PICKUP_SET:
                openAddressSearch(true, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer indicator is synced after the state has been restored. This is skipped when
        // no toggle exists.
        ActionBarDrawerToggle toggle = this.drawerToggle;
        if (toggle != null) {
            toggle.syncState();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProposalAnimationEnd(ProposalAnimationEndEvent animationEvent) {
        // With no suggested proposal, the regular proposal list and route are shown. A suggested
        // proposal is refreshed only when the animation that ended was not the spinner.
        if (!proposalController.hasSuggestedProposal()) {
            proposalController.clearSuggestedProposal();
            if (getMapPresenter() != null) {
                refreshProposalRoute();
                getMapPresenter().showProposals(false, rideType, getMapBottomOffset(), proposalController, getExpenseCodeMandatoryController());
            }
        } else if (!SuggestedProposalView.ViewType.SPINNER.equals(animationEvent.getViewType())) {
            proposalController.refreshSuggestedProposal();
            showSuggestedProposal(proposalController.getSuggestedProposal(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProposalChanged(ProposalChangedEvent proposalEvent) {
        setProposalClicksEnabled(true);
        resetProposalState();
        boolean sharedTaxiChanged;
        // This is computed before setRideType overwrites rideType. It is true only when the type
        // really changes and one side is SHARED_TAXI. SHARED_TAXI to any other type gives true.
        // Changing between two non-shared-taxi types gives false.
        if (rideType != proposalEvent.getRideType() && (rideType == RideType.SHARED_TAXI || proposalEvent.getRideType() == RideType.SHARED_TAXI)) {
            sharedTaxiChanged = true;
        } else {
            sharedTaxiChanged = false;
        }
        setRideType(proposalEvent.getRideType());
        // The price is shown only when it is non-null and above zero. A price of 0.0 or a negative
        // value hides the price instead.
        if (proposalController.getPrice() != null && !(proposalController.getPrice() <= 0.0)) {
            getBottomButtonsController().showPrice(proposalController.getPriceText());
        } else {
            getBottomButtonsController().hidePrice();
        }
        if (!proposalController.hasSuggestedProposal()) {
            proposalController.clearSuggestedProposal();
            if (getMapPresenter() != null) {
                refreshProposalRoute();
                getMapPresenter().showProposals(sharedTaxiChanged, rideType, getMapBottomOffset(), proposalController, getExpenseCodeMandatoryController());
            }
        } else {
            proposalController.refreshSuggestedProposal();
            showSuggestedProposal(proposalController.getSuggestedProposal(), sharedTaxiChanged);
        }
        mapPopupActive = true;
        updateProposalViews();
        proposalId = proposalEvent.getProposalId();
        extremePricing = proposalEvent.isExtremePricing();
        driverArrived = proposalEvent.isDriverArrived();
        proposalType = proposalEvent.getProposalType();
        lastErrorMessage = proposalEvent.getErrorMessage();
        etaDescription = proposalEvent.getEtaDescription();
        driverName = proposalEvent.getDriverName();
        bookingPickupHeader = proposalEvent.getPickupHeader();
        bookingEtaHeader = proposalEvent.getEtaHeader();
        bookingCostHeader = proposalEvent.getCostHeader();
        showProposalTypeLabel(proposalEvent.isExtremePricing(), proposalEvent.getRideType());
        setProposalByType(rideType);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onProposalTimerFinished(ProposalTimerFinishedEvent timerEvent) {
        log.debug("BOOK_FLOW, onProposalTimerFinished: confirmProposalExpired");
        getBottomButtonsController().hidePrice();
        Analytics.logEvent("cancel proposal by allowing time to lapse");
        ProposalController controller = proposalController;
        if (controller == null || !controller.isProposalShown()) {
            // A sticky event is still delivered to subscribers that register after it was posted.
            // While a proposal is shown, this branch is skipped. onRideScheduleTimeSet then looks
            // for the sticky event when it restores the previous proposal.
            ViaRiderApplication.getInstance().getEventBus().removeStickyEvent((Object) ProposalTimerFinishedEvent.class);
            onProposalExpired();
        }
        // The dialog is dismissed only while the activity is alive. The reference is dropped
        // either way, so a finishing activity does not hold on to it.
        if (!isFinishing()) {
            Dialog dialog = this.expiredDialog;
            if (dialog != null && dialog.isShowing()) {
                this.expiredDialog.dismissDialog();
            }
        }
        this.expiredDialog = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEmailVerification(RefreshEmailVerificationEvent refreshEvent) {
        log.debug("EMAIL_VERIFICATION, RefreshEmailVerificationEvent");
        showProgressLayout();
        // The progress layout is hidden from the response callback of the account request.
        requestAccount(new CallerInfo(MapActivity.class, "onRefreshEmailVerification"), response -> hideProgressLayout());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetPickupCameraChange(ResetPickupCameraChangeEvent cameraEvent) {
        switch (cameraEvent.getType()) {
            case RESET_PICKUP_ANIMATION_FINISHED:
                log.debug("BOOK_FLOW, enableGestures 2");
                getMapPresenter().enableGestures();
                // The map is reset to dropoff selection only when a pickup is set and the ride is
                // not already accepted. Otherwise only gestures are re-enabled.
                if (getPickupDropoffController().getPickupState() != PickupDropoffController.PickupState.PICKUP_NOT_SET && !RideState.ACCEPTED_RIDE.equals(rideState)) {
                    getMapPresenter().hideWalkingRoute();
                    getMapPresenter().hideDropoffMarker();
                    getMapPresenter().hidePickupRadius();
                    getMapPresenter().clearPolylines();
                    getMapPresenter().hideEtaLabel();
                    getMapPresenter().hideProposalMarkers();
                    setLocationType(MarkerType.DROPOFF);
                    log.debug("1CLICK_STEP2, state = dropoff reset after animation");
                    log.debug("DROPOFF BLOCKED set dropoff state to reset in onResetPickupCameraChange");
                    getPickupDropoffController().setDropoffState(PickupDropoffController.DropoffState.DROPOFF_RESET);
                    mapMarkersController.updateDropoffMarker(0);
                    refreshWalkingMap();
                    mapMarkersController.updatePickupMarker(0);
                }
                break;
            // Cancelled and finished animations both mark the dropoff as set. Only a finished
            // animation also moves the pickup and, if asked, the camera.
            case SET_PICKUP_ANIMATION_CANCELLED:
                log.debug("1CLICK_STEP2, onCancel() animation");
                log.debug("BOOK_FLOW, enableGestures 3");
                getMapPresenter().enableGestures();
                log.debug("DROPOFF BLOCKED set dropoff state to true in onResetPickupCameraChange:SET_PICKUP_ANIMATION_CANCELLED");
                getPickupDropoffController().setDropoffState(PickupDropoffController.DropoffState.DROPOFF_SET);
                tryToShowDropoffSuggestions();
                break;
            case SET_PICKUP_ANIMATION_FINISHED:
                log.debug("1CLICK_STEP2, onFinish()");
                log.debug("BOOK_FLOW, enableGestures 4");
                getMapPresenter().enableGestures();
                log.debug("DROPOFF BLOCKED set dropoff state to true in onResetPickupCameraChange:SET_PICKUP_ANIMATION_FINISHED");
                getPickupDropoffController().setDropoffState(PickupDropoffController.DropoffState.DROPOFF_SET);
                tryToShowDropoffSuggestions();
                onPickupLocationChanged(cameraEvent.getLatLng());
                if (cameraEvent.shouldMoveCamera() && getMapPresenter() != null) {
                    getMapPresenter().showPickupPin(true);
                    moveCameraTo(cameraEvent.getLatLng());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        log.debug("CHECK_LOGOUT, resume");
        log.debug(String.format("onResume()"));
        activityResumed = true;
        ViaRiderApplication.getInstance().onMainScreenResumed();
        if (getMapPresenter() != null) {
            getMapPresenter().resume();
        }
        // Dropoff suggestions are checked again on every resume, and only while a map presenter
        // exists.
        if (getPickupDropoffController().shouldShowDropoffSuggestions() && getMapPresenter() != null) {
            log.debug("1CLICK_STEP2, Check need to show dropoff suggestions");
            dropoffSuggestionsController.checkDropoffSuggestions(getMapPresenter().getPickupLatLng(), pickupLocation,
                    getMapPresenter().getDropoffLatLng(), latLng -> getMapPresenter().showDropoffSuggestion(latLng));
        }
        // A logout that was deferred while the activity was in the background is carried out on
        // the next resume.
        if (logoutPending) {
            logout();
        }
        // A waiting book flow resumes only while favorites are closed and no inactivity dialog is
        // up. Otherwise it stays waiting for a later resume.
        if (bookFlowWaiting && !favoritesOpen && !KioskTimeoutManager.getInstance().isInactivityDialogShowing()) {
            resumeBookingFlow();
        }
        updateRoute(false);
        if (FeatureFlags.LEANPLUM.isEnabled()) {
            Leanplum.forceContentUpdate();
        }
        updateMenuState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRideScheduleTimeSet(RideScheduleTimeSetEvent scheduleEvent) {
        // There are three outcomes. A new time starts validation. A cleared time on a ride that
        // was neither scheduled nor changed restores the previous proposal. Any other case cancels
        // the book flow.
        if (scheduleEvent.getScheduledTime() != null) {
            setRideScheduleTime(scheduleEvent.getScheduledTime(), scheduleEvent.getTimeslot());
            resetViewsState();
            requestPrescheduledRideValidation(false);
        } else if (!proposalController.isScheduledRide() && !proposalController.isScheduleChanged()) {
            log.debug("Prescheduling: keep showing previous proposal");
            ProposalController controller = proposalController;
            if (controller != null && controller.isProposalShown()) {
                proposalController.restorePreviousProposal();
                // The timer may have finished while the previous proposal was replaced. If so, the
                // restored proposal is expired straight away.
                if (ViaRiderApplication.getInstance().getEventBus().getStickyEvent(ProposalTimerFinishedEvent.class) != null) {
                    onProposalExpired();
                }
            }
        } else {
            resetViewsState();
            cancelBookFlow("onRideScheduleTimeSet");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServiceAreasFetched(ServiceAreasFetchedEvent serviceAreasEvent) {
        log.debug("onServiceAreasFetched");
        onShowWalkingRoute(new ShowWalkingRouteEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetDropoffBlocking(SetDropoffBlockingEvent dropoffEvent) {
        // The dropoff is re-selected from the stored destination fields, which may still be null
        // if none was set.
        onDropoffSelected(new AddressEntity(destinationAddress, destinationShortAddress, addressLine3));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetPickupBlocking(SetPickupBlockingEvent pickupEvent) {
        log.debug("ADDRESS_ISSUES, onSetPickupBlocking(), empty address, latLng: cameraTarget: " + getMapPresenter().getCameraTarget());
        AddressCallback addressCallback = this::applyPickupLocation;
        // The pickup is resolved from the current camera target. The result is applied through
        // applyPickupLocation.
        resolveAddress(new AddressRequest(getMapPresenter().getCameraTarget(), AddressType.PICKUP,
                getServiceAreaId(getServicePolygonAtCamera()), addressCallback), pickupAddressResolveListener);
        onPickupButtonPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowAdditionalMessages(ShowAdditionalMessagesEvent messagesEvent) {
        log.debug("WELCOME_MESSAGE, show additional messages 4");
        showAdditionalMessages();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBoardingPass(ShowBoardingPassEvent boardingEvent) {
        log.debug(String.format("onShowBoardingPass, and mBoardingPassDialog is %1$s", this.boardingPassDialog));
        Dialog dialog = this.boardingPassDialog;
        // The dialog is shown only if it exists and is not already showing. Loading is cleared
        // after show so the visible dialog leaves its loading state.
        if (dialog != null && !dialog.isShowing()) {
            this.boardingPassDialog.show();
            this.boardingPassDialog.setLoading(false);
        }
    }
}
