package via.rider.activities;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.analytics.screen.ScreenName;
import via.rider.components.DialogCallback;
import via.rider.components.InRideLocationButton;
import via.rider.components.MapWrapperLayout;
import via.rider.controllers.BookingController;
import via.rider.controllers.BottomButtonsController;
import via.rider.controllers.InRideController;
import via.rider.controllers.PickupController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.PrebookedController;
import via.rider.controllers.RideMarkerPresenter;
import via.rider.controllers.RideStateController;
import via.rider.controllers.RideViews;
import via.rider.fragments.MapFragment;
import via.rider.frontend.callback.ErrorListener;
import via.rider.frontend.callback.ResponseListener;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.persona.Persona;
import via.rider.frontend.entity.proposal.LocationType;
import via.rider.frontend.entity.proposal.Proposal;
import via.rider.frontend.entity.ride.RideData;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.NoSuchRide;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.UpdatePersonaRequest;
import via.rider.frontend.response.AccountResponse2;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.listeners.ApiAvailableTask;
import via.rider.fragments.MapPreparationListener;
import via.rider.listeners.MapScreenCallbacks;
import via.rider.listeners.RouteListener;
import via.rider.model.AddressType;
import via.rider.model.FailureInvestigation;
import via.rider.model.MarkerType;
import via.rider.model.ProposalDeeplink;
import via.rider.model.RideSearchState;
import via.rider.model.UserHelpInfo;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.services.FeatureFlags;
import via.rider.services.RideApi;
import via.rider.util.AccountUtils;
import via.rider.util.Analytics;
import via.rider.util.DialogUtils;
import via.rider.util.KeyboardUtils;
import via.rider.util.KioskTimeoutManager;
import via.rider.util.Logger;
import via.rider.util.Optional;
import via.rider.util.ThreadUtils;
import via.rider.util.UiUtils;

public class MapActivity extends AddressSearchActivity implements MapPreparationListener, MapFragment.Listener, ApiAvailableTask, RouteListener, MapScreenCallbacks {

    protected static final Logger log = Logger.forClass(MapActivity.class);

    private Optional<RideData> rideData = Optional.empty();
    private Optional<String> originAddressOption = Optional.empty();
    private Optional<String> destinationAddresses = Optional.empty();

    private boolean bookingInProgress2 = false;

    protected boolean destinationButtonsClickable = false;

    private boolean activityPrepared = false;

    private String cancelReasonText = "Other";

    private String originFavoriteLabel = "N/A";

    protected DialogCallback dropoffMarker;

    protected LocationType activeRoute = null;

    protected DialogCallback genericDialog;

    protected boolean bookingInProgress = false;
    /**
     * Starts as true.
     */
    boolean hasPendingBook = true;
    private boolean boardedDropoffShown = false;

    /**
     * volatile makes writes visible to other threads without locking.
     */
    volatile boolean pendingUpdate = false;
    protected boolean cancelProposalShown = false;

    protected boolean etaAvailable = false;

    private boolean bubbleContainsUser = false;

    protected RideSearchState bookingParams = new RideSearchState();

    protected boolean awaitingProposal = false;

    protected boolean forceCancel = false;

    boolean dropoffBlocked = false;

    protected String pickupAddress, dropoffAddress, originAddressForProposal;

    private String acceptProposalMessage;

    protected boolean bookFlowWaiting = false;

    protected boolean favoritesOpen = false;

    protected LatLng pickupLatLng;

    protected RideMarkerPresenter passengersController;

    protected String destinationAddress;

    protected String destinationShortAddress;

    protected String addressLine3;

    protected String currentAddress;

    protected Proposal dropoffLocation;

    private RideViews mapListener;

    protected PricingBreakdownRepository pricingBreakdownRepository;

    protected View contentView;

    protected TextView pickupEtaText;

    protected List<View> views;

    private RelativeLayout mapLayout;

    private ImageView clockIcon;

    protected PickupController pickupController;

    protected PrebookedController rideController;

    protected InRideController inRideController;

    protected BookingController bookingController;

    private boolean bookingPaused = false;

    protected UserHelpInfoRepository userHelpInfoRepository;
    RideCounterRepository rideCounterRepository;
    private RideStateController expenseCodeMandatoryController;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    private ZoomTrackingRepository zoomTrackingRepository;

    protected InRideLocationButton inRideLocationButton;
    private boolean cameraMoving = false;

    protected interface ActionCallback {

        void onConfirm();

        void onNegative();
    }

    public interface Action2 {

        void method();
    }

    protected class RideErrorHandler implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // The progress layout is hidden before dispatch, so it goes away for every error type,
            // including auth errors.
            MapActivity.this.hideProgressLayout2();
            // Rethrowing lets the catch clauses pick a handler by error type. The first clause
            // that matches wins, so a narrower type listed after a wider one it extends would
            // never be reached, and APIError takes every error the earlier clauses did not.
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (NoSuchRide e) {
                DialogUtils.showAlert(MapActivity.this, e.getMessage(), new NoSuchRideDialogListener(this));
            } catch (RideStatusError e) {
                DialogUtils.showAlert(MapActivity.this, e.getMessage(), new RideStatusDialogListener(this));
            } catch (TException e) {
                MapActivity.this.showApiError(e, new TExceptionDialogListener(this));
            } catch (APIError th) {
                MapActivity.this.showApiError(th, new RideErrorDialogListener(this));
            }
        }
    }

    /**
     * Does nothing unless both a selected and a pending persona exist. The request sends the
     * pending persona's id, and progress shown here is hidden again on both success and error.
     */
    public void refreshPersona() {
        final Persona account = AccountUtils.getSelectedPersona();
        final Persona oldPersona = AccountUtils.getPendingPersona();
        if (oldPersona != null && account != null) {
            bookingController.showProgress();
            rideController.setProgressVisible(true);
            // The screen name comes from the first active controller in this order:
            // pickup/dropoff, accepted proposal, in-ride, ride controller. NotAvailable is used
            // when none is active.
            ScreenName screen = ScreenName.NotAvailable;
            if (getPickupDropoffController().isActive()) {
                if (getPickupDropoffController().isPickupSet()) {
                    screen = ScreenName.SetDropoff;
                } else {
                    screen = ScreenName.SetPickup;
                }
            } else if (getAcceptedProposalController().isActive()) {
                screen = ScreenName.WaitForRide;
            } else if (inRideController.isActive()) {
                screen = ScreenName.InRide;
            } else if (rideController.isActive()) {
                screen = ScreenName.Proposal;
            }

            AccountUtils.trackPersonaChange(account, oldPersona, screen, RideApi.getInstance().getSessionId());
            new UpdatePersonaRequest(getRequestAuth(), getRequestClientInfo(), getRequestCityInfo(), oldPersona.getPersonaId(),
                    response -> {
                        bookingController.hideProgress();
                        rideController.setProgressVisible(false);
                        onChoosePersona(response.getPersonas());
                        ViaRiderApplication.getInstance().getSettingsManager().setPersonas(response.getPersonas());
                        // Passing true can trigger new proposal requests in showProfilePaymentView
                        // when a proposal is active.
                        showProfilePaymentView(true);
                        UiUtils.refreshViews();
                    }, error -> {
                        bookingController.hideProgress();
                        rideController.setProgressVisible(false);
                        try {
                            throw error;
                        } catch (AuthError ae) {
                            AuthErrorHandler.handle(this, ae);
                        } catch (APIError e1) {
                            showApiError((Throwable) error, (DialogInterface.OnClickListener) null);
                        }
                    }).send();
        }
    }

    /**
     * Shows at most one ride credit dialog per call and then stores the current balance as the
     * last balance. The next call compares against that value, so a balance that drops from above
     * zero to zero or below is noticed exactly once. Example: last balance 2.0, current 0.0,
     * finished rides above the threshold gives the "goes to zero" dialog; on the next call the
     * last balance is already 0.0 and nothing is shown.
     */
    protected void checkRideCredit() {
        AccountResponse2 accountResponse = ViaRiderApplication.getInstance().getSettingsManager().getAccountResponse();

        if (accountResponse != null) {
            Optional<Credentials> creditsOptional = accountRepository.getCredentials();

            // -1 marks "no credentials". With it the shown-flag is never stored, so the first
            // dialog can come up again on a later call.
            long credId = -1;

            UserHelpInfo userHelpInfo = null;

            boolean helpInfoFlag = false;

            if (creditsOptional.isPresent()) {
                Credentials credentials = creditsOptional.get();
                credId = credentials.getId();

                userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(credId);

                if (userHelpInfo != null) {
                    helpInfoFlag = userHelpInfo.isCreditDialogShown();
                }
            }

            log.debug("CHECK rides count: waiveSurchargeThreshold = " + accountResponse.getWaiveSurchargeThreshold() +
                    ", finished count = " + rideCounterRepository.getFinishedRidesCount() +
                    ", last balance = " + rideCounterRepository.getLastBalanceValue() +
                    ", current balance = " + accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());

            // With an active subscription no dialog is shown, but the last balance below is still
            // updated.
            if (accountResponse.getRiderAccount().getActiveSubscription() == null) {

                // A threshold of 0 turns both dialogs off. The first dialog needs the finished
                // count to equal the threshold exactly. Example: threshold 5 fires only after the
                // fifth finished ride, never at four or six.
                if (accountResponse.getWaiveSurchargeThreshold() != 0 && rideCounterRepository.getFinishedRidesCount() == accountResponse.getWaiveSurchargeThreshold()) {
                    if (!helpInfoFlag && accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit() <= 0.0) {
                        log.debug("Show: Completed " + accountResponse.getWaiveSurchargeThreshold() + " rides and credit balance is 0");

                        // The shown-flag is stored before the city config is checked. A city with
                        // ride credit disabled still marks the dialog as shown, so it will not
                        // appear later if the setting changes.
                        if (credId != -1) {
                            if (userHelpInfo != null) {
                                userHelpInfo.setCreditDialogShown(true);

                                userHelpInfoRepository.updateUserHelpInfo(credId, userHelpInfo);
                            } else {
                                userHelpInfo = new UserHelpInfo(credId);
                                userHelpInfo.setCreditDialogShown(true);

                                userHelpInfoRepository.add(userHelpInfo);
                            }
                        }

                        if (getCityConfig().isRideCreditEnabled()) {
                            DialogUtils.showConfirmDialog(this, String.format(getString(viavan.rider.R.string.credit_balance_is_zero), accountResponse.getWaiveSurchargeThreshold()),
                                    getString(viavan.rider.R.string.credit_balance_buy), new BuyRidesDialogClickListener(this),
                                    getString(viavan.rider.R.string.credit_balance_no), null, false);
                        }
                    }
                } else if (accountResponse.getWaiveSurchargeThreshold() != 0 && (rideCounterRepository.getFinishedRidesCount() > accountResponse.getWaiveSurchargeThreshold())) {
                    // This branch needs a positive last balance and a flag that has not been set
                    // yet. The flag is set even when ride credit is disabled for the city, so the
                    // dialog is skipped for good in that case.
                    if (rideCounterRepository.getLastBalanceValue() > 0.0 && !rideCounterRepository.isBalanceGoesToZeroShown()) {
                        if (accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit() <= 0.0) {
                            log.debug("Credit balance goes to 0");
                            log.info("Show: waiveSurchargeThreshold = " + accountResponse.getWaiveSurchargeThreshold() +
                                    ", finished count = " + rideCounterRepository.getFinishedRidesCount() +
                                    " last balance = " + rideCounterRepository.getLastBalanceValue());

                            rideCounterRepository.setBalanceGoesToZeroShown(true);

                            if (getCityConfig().isRideCreditEnabled()) {
                                DialogUtils.showConfirmDialog(this, getString(viavan.rider.R.string.credit_balance_goes_to_zero),
                                        getString(viavan.rider.R.string.credit_balance_buy), new BuyRidesDialogListener(this),
                                        getString(viavan.rider.R.string.credit_balance_no), new BalanceDialogListener(this), false);
                            }
                        }
                    }
                }
            } else {
                log.debug("RIDE_MSG, showBuyRideCreditDialog, Active subscription exists");
            }

            log.debug("Last balance = " + rideCounterRepository.getLastBalanceValue());
            log.debug("setLastBalance = " + accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());

            // This runs on every path, including the subscription path, so the stored value always
            // reflects the most recent account response.
            rideCounterRepository.setLastBalanceValue(accountResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit());
        }
    }

    class ApiErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (APIError e) {
                MapActivity.this.showApiError(e, new ApiErrorDialogListener(this));
            }
        }
    }

    class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // Views are re-enabled and the pending dropoff is cleared before dispatch, so every
            // error type leaves booking editable again.
            log.debug("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();
            dropoffLocation = null;
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (TException e2) {
                // A TException with an empty message shows nothing: no trip state and no dialog.
                if (!TextUtils.isEmpty(e2.getMessage())) {
                    showTripStateIfNeeded();
                    showApiError((Throwable) e2, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError th) {
                showBookingError(null, null);
            }
        }
    }

    class ProposalResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(final HeartBeatResponse response) {
            // The heartbeat is applied before listeners are notified, so they see the updated
            // state.
            onHeartbeatResponse(response);
            notifyRideUpdate(response, heartbeatMode);
        }
    }

    /**
     * Runs only while pickup/dropoff can be edited. Touching an expanded bubble moves one page
     * back and a collapsed one moves one page forward.
     */
    private MapWrapperLayout.OnInfoWindowTouchListener infoWindowTouchListener = expanded -> {
        if (isPickupDropoffEditable()) {
            bubbleContainsUser = true;

            moveMapPage(!expanded);
            refreshWalkingMap();
        }
    };

    /**
     * Moves one page from the value returned by getPassengersCount2. This is a no-op while
     * passengersController is null.
     */
    public void moveMapPage(boolean right) {
        if (passengersController != null) {
            final int curentIndex = passengersController.getPassengersCount2();
            if (right) {
                passengersController.selectPage(curentIndex + 1, true, false);
            } else {
                passengersController.selectPage(curentIndex - 1, true, false);
            }
        }
    }

    /**
     * pickupLatLng must be set before this is called, because it is read for logging without a
     * null check.
     */
    public void setPickUp(boolean cameraAction) {
        log.debug("1CLICK_STEP2, Hide dropoff suggestions list: set pickup");
        pickupController.hideSuggestions();
        // An existing route is refreshed before markers and the camera are switched to the
        // dropoff.
        if (getGoogleMapController().isRouteShown()) {
            refreshRoute(null, true, new FailureInvestigation(MapActivity.class, "setPickUp "));
        }
        logRequestedRidePickup();
        setupMap();
        log.debug("pickup set: " + pickupLatLng.toString());
        currentAddress = null;
        this.getPickupDropoffController().setDropoffIndex(0);
        this.getPickupDropoffController().setDropoffEnabled(true);
        this.getPickupDropoffController().setDropoffAddress2(getString(viavan.rider.R.string.dropoff_default_address));
        // The active address type is switched to DROPOFF on both controllers before
        // refreshAddressMarker, so the marker is drawn for the dropoff.
        this.getPickupDropoffController().setActiveAddressType(AddressType.DROPOFF);
        // 4 is View.INVISIBLE: the container keeps its layout space while hidden.
        passengersController.setContainerVisibility(4);
        getGoogleMapController().setActiveAddressType(AddressType.DROPOFF);
        this.getGoogleMapController().refreshAddressMarker();
        // The origin is read from the camera target before moveToDropoff moves the camera.
        // Swapping these two calls would store the dropoff camera position as the origin.
        setOriginLatLng(getGoogleMapController().getCameraTarget(), "setPickUp");
        getGoogleMapController().onPickupSet();
        this.getPickupDropoffController().setPickupState(PickupDropoffPresenter.PickupState.PICKUP_SET);
        log.debug("DROPOFF BLOCKED set dropoff state to false in setPickUp");
        this.getPickupDropoffController().setDropoffState(PickupDropoffPresenter.DropoffState.DROPOFF_NOT_SET);
        pickupController.setSuggestionsEnabled(false);
        setMapPaddings(0);
        this.getPickupDropoffController().setPickupEditable(false);
        getGoogleMapController().resetRoute();
        getGoogleMapController().moveToDropoff(cameraAction, this);
        setLocationType(MarkerType.DROPOFF);
        // 0 is View.VISIBLE, here and for the count below.
        passengersController.setButtonVisibility(0);
        refreshWalkingMap();
        passengersController.setCountVisibility(0);
        getBottomButtonsController().setMode(BottomButtonsController.Mode.DROPOFF);
        hideProgressLayout2();
        // Map gestures stay disabled after the pickup is fixed. mapFragment may still be null at
        // this point.
        if (mapFragment != null) {
            mapFragment.disableGestures(true);
        }
        log.debug("ADDRESS_ISSUES, setPickUp, origin = " + pickupAddress + ", originForProposal = " + originAddressForProposal +
                ", destination = " + destinationAddress + ", destinationForProposal = " + addressLine3);
    }

    public void refreshMapControls() {
        if (getGoogleMapController() != null) {
            if (isPickupDropoffEditable()) {
                updatePassengerControls();
                updateInfoWindowTouch();
            }

            // Markers and bottom padding are refreshed even when addresses are not editable. Only
            // the passenger controls and info window touch depend on editability.
            getGoogleMapController().refreshMarkers();
            getGoogleMapController().setBottomPadding(getInfoWindowHeight());
        }
    }

    protected void updateInfoWindowTouch() {
        if (mapWrapperLayout != null && googleMap != null) {
            // Info window clicks are always cleared first. A touch listener is attached again only
            // while addresses are editable.
            mapWrapperLayout.setInfoWindowClickable(false);
            googleMap.setOnInfoWindowClickListener(null);
            if (isPickupDropoffEditable()) {
                mapWrapperLayout.setInfoWindowTouchistener(infoWindowTouchListener);
            } else {
                mapWrapperLayout.setInfoWindowTouchistener(null);
            }
        }
    }

    public void clearDestinationAddress() {
        log.debug("CHECK_ORIGIN_ADDRESS, clearDestinationAddress");
        destinationAddress = null;
        destinationShortAddress = null;
        addressLine3 = null;
    }

    public void clearOriginAddress() {
        log.debug("CHECK_ORIGIN_ADDRESS, clearOriginAddress");
        pickupAddress = null;
        dropoffAddress = null;
        originAddressForProposal = null;
    }

    public void refreshEtaDisplay() {
        if (etaAvailable && getGoogleMapController() != null) {
            getGoogleMapController().refreshEta();
        }
    }

    protected void onBookButtonPressed() {
        log.debug("BOOK_FLOW, no button 1");
        // While a proposal is still awaited, only forceCancel is set and no dialog is shown.
        if (!awaitingProposal) {
            bookingInProgress = false;
            // The current dialog is replaced with none after 500 ms rather than right away.
            ThreadUtils.runDelayed(() -> MapActivity.this.replaceDialog((DialogCallback) null), 500L);
            bookFlowWaiting = true;
            log.debug("BOOK_FLOW, mIsSearchingForDriver = " + favoritesOpen);
            // The expired dialog is not shown while favoritesOpen is true or while the kiosk
            // inactivity dialog is up. bookFlowWaiting then stays true.
            if (!favoritesOpen && !KioskTimeoutManager.getInstance().isInactivityDialogShowing()) {
                showProposalExpiredDialog();
            }
        } else {
            log.debug("BOOK_FLOW, no button 1 - the popoup is not shown");
            forceCancel = true;
        }
    }

    public void refreshTrackingViews() {
        if (getGoogleMapController() != null) {
            getGoogleMapController().updateTrackingViews();
            getGoogleMapController().updateRouteViews();
            getGoogleMapController().setBottomPadding(getInfoWindowHeight());
        }
    }

    protected void showProposalExpiredDialog() {
        // Nothing happens right after the app returns from background. bookFlowWaiting is cleared
        // only when the dialog is actually shown.
        if (!ViaRiderApplication.getInstance().isReturnedFromBackground()) {
            bookFlowWaiting = false;
            // Both open dialogs are closed first, so the expired dialog is the only one on screen.
            if (genericDialog != null && genericDialog.isShowing()) {
                genericDialog.close();
            }

            if (dropoffMarker != null && dropoffMarker.isShowing()) {
                dropoffMarker.close();
            }

            genericDialog = DialogUtils.showConfirmDialog(this, getString(viavan.rider.R.string.proposal_expired), getString(viavan.rider.R.string.yes),
                    (DialogInterface dialog, int which) -> {
                        log.debug("BOOK_FLOW, proposal expired dialog. click on 'request new'");
                        // A scheduled ride is validated again; otherwise a fresh proposal is
                        // requested. Markers are reset in both cases.
                        if (rideController != null && rideController.getScheduledRide() != null) {
                            requestPrescheduledRideValidation2(false);
                        } else {
                            requestProposal2("showProposalFinishedPopup");
                        }
                        if (getGoogleMapController() != null) {
                            getGoogleMapController().resetMarkers();
                        }
                    }, getString(viavan.rider.R.string.no), (DialogInterface dialog, int which) -> {
                        // Declining drops the pending dropoff and the cancel-proposal state before
                        // the ride sheet is shown.
                        dropoffLocation = null;
                        cancelProposalShown = false;
                        log.debug("BOOK_FLOW, confirmProposalExpired: hideCancelProposalButton");
                        showRideSheetIfNotRiding();
                    }, false);
        }
    }

    private void updateAcceptedRideIssue(boolean clockVisible) {
        String issue = getAcceptedProposalController().getPickupEtaMessage();
        // An empty ETA message leaves the views unchanged.
        if (!TextUtils.isEmpty(issue)) {
            log.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + issue);

            boolean isInShareTaxi = getAcceptedProposalController().getRideSupplier() == RideSupplier.SHARED_TAXI;
            pickupEtaText.setText(issue);
            // The map layout is shown only for a shared taxi ride and is gone otherwise.
            mapLayout.setVisibility(isInShareTaxi ? View.VISIBLE : View.GONE);

            clockIcon.setImageResource(isInShareTaxi ? viavan.rider.R.drawable.ic_pu_clock_st : viavan.rider.R.drawable.ic_pu_clock);
            clockIcon.setVisibility(clockVisible ? View.GONE : View.VISIBLE);
        }
    }

    final void onCameraPermissionResult(boolean approved) {
        Analytics.logEvent("camera_permission_result", MParticle.EventType.Transaction, new ApproveDismissProperties(this, approved));
    }

    /**
     * Resets the booking views only for NONE on the first call after start. activityPrepared is
     * set for every rider status.
     */
    final void prepareActivity(boolean justStarted) {
        log.debug(String.format("prepareActivity() -- %s", riderStatus));
        ProposalDeeplink deeplink = readProposalDeeplink(getIntent());
        switch (riderStatus) {
            case NONE:
                if (justStarted) {
                    // The search start time is taken when a fresh booking screen is prepared.
                    bookingParams.setStartTime(System.currentTimeMillis());
                    log.debug("IN_RIDE, hide in prepareActivity");
                    resetViewsState();
                    if (getGoogleMapController() != null) {
                        getGoogleMapController().resetMarkers();
                    }
                    this.showRideInfoLayout();
                    if (getGoogleMapController() != null) {
                        getGoogleMapController().prepareMap();
                    }

                    passengersController.setCountVisibility(View.GONE);
                    passengersController.setLabelVisibility(View.GONE);
                    passengersController.setContainerVisibility(View.VISIBLE);

                    boolean isControllerVisible = getGoogleMapController() != null && getGoogleMapController().isReady();
                    // INVISIBLE rather than GONE keeps the button's space when the map is not
                    // ready and the flag is off.
                    passengersController.setButtonVisibility((isControllerVisible || FeatureFlags.PASSENGERS_BUTTON.isEnabled()) ? View.VISIBLE : View.INVISIBLE);
                    setLocationType(MarkerType.PICKUP);

                    refreshWalkingMap();
                    if (getGoogleMapController() != null) {
                        getGoogleMapController().setActiveAddressType(AddressType.PICKUP);
                        getGoogleMapController().refreshAddressMarker();
                    }
                    setLocationType(MarkerType.PICKUP);

                    log.debug("1CLICK_STEP2, set pickup controller prepare activity");

                    // The pickup controller is reset before the deeplink is applied, so the reset
                    // cannot wipe what the deeplink sets.
                    pickupController.reset();

                    if (deeplink != null) {
                        handleDeeplink2(deeplink);
                    }

                    getBottomButtonsController().setMode(BottomButtonsController.Mode.PICKUP);
                    getPickupDropoffController().setActiveAddressType(AddressType.PICKUP);
                    getPickupDropoffController().updateAddressViews();

                    refreshBatteryMode();

                    if (getMapController() != null) {
                        getMapController().refresh();
                    }

                } else {
                    log.debug(String.format("prepareActivity() -- %s break", riderStatus));
                }
                break;
            case ACCEPTED_RIDE:
                log.debug("1CLICK_STEP2, rider status = ACCEPTED_RIDE");
                // The heartbeat is sent for every ACCEPTED_RIDE prepare, whether or not a deeplink
                // is present.
                sendImportantHeartbeat(isDuringRide2());

                log.debug("prepareActivity sending important hearbeat");

                if (deeplink != null && deeplink.hasRideStatus()) {
                    if (getIntent().hasExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA")) {
                        // valueOf throws for a string that is not a RideStatus constant. The extra
                        // is removed right after it is read, so its message is shown once per
                        // intent.
                        RideStatus status = RideStatus.valueOf(getIntent().getStringExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA"));
                        getIntent().removeExtra("via.rider.activities.MapActivity.RIDE_STATUS_EXTRA");
                        if (status != null) {
                            if (RideStatus.ACCEPTED.equals(status)) {
                                showErrorDialog(getString(viavan.rider.R.string.deeplinking_already_in_pickup_msg));
                            } else if (RideStatus.BOARDED.equals(status)) {
                                showErrorDialog(getString(viavan.rider.R.string.deeplinking_already_in_ride_msg));
                            }
                        }
                    }
                }
                break;

            case REQUESTED_RIDE:
                log.debug("1CLICK_STEP2, rider status = REQUESTED_RIDE");
                break;
            default:
                break;
        }

        log.debug("SEARCHING MADDNESS mIsActivityPrepared = true");
        activityPrepared = true;

        boolean inPickupNotSetMode = getPickupDropoffController() != null
                && getPickupDropoffController().isActive()
                && getPickupDropoffController().getPickupState() == PickupDropoffPresenter.PickupState.PICKUP_NOT_SET;

        log.debug("CHECK_CURRENT_LOCATION, prepareActivity, mWasCenteredOnStartLocation = " + bookingPaused +
                ", mWasMapTouched = " + cameraMoving + ", isInPuNotSetMode = " + inPickupNotSetMode +
                ", googleMapController = " + getGoogleMapController());

        // Centering on the start location happens only when bookingPaused and cameraMoving are
        // false, pickup is not set, the map controller exists and no deeplink is being handled.
        if (!bookingPaused && !cameraMoving && inPickupNotSetMode && getGoogleMapController() != null && deeplink == null) {
            log.debug("CHECK_CURRENT_LOCATION, prepareActivity, centerOnStartLocation");
            // The current-location extras are removed so a later prepare cannot act on them again.
            getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT");
            getIntent().removeExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG");

            centerOnStartLocation();
        }

        // Setting this after the check keeps any later call from centering the map again.
        bookingPaused = true;
    }

    @Override
    protected void onInternetConnected() {
        // Base handling runs before the heartbeat is sent.
        super.onInternetConnected();
        log.debug("RIDER_PROFILE, BOOK_FLOW, onInternetConnected()");

        log.debug("onInternetConnected sending important hearbeat isDuringRide()=" + isDuringRide2());

        sendImportantHeartbeat(isDuringRide2());

        reportFailure(new FailureInvestigation(MapActivity.class, "onInternetConnected"));
    }

    @Override
    public void onMapControllerReady() {
        if (getGoogleMapController() != null) {
            // Ride views and bottom buttons are handed over only once the map controller exists,
            // since getGoogleMapController may return null before that.
            getGoogleMapController().setRideViews(mapListener);
            getGoogleMapController().setBottomButtonsController(getBottomButtonsController());
        }
    }

    public void showProfilePaymentView(boolean noPayment) {
        log.debug("PROFILES, showProfilePaymentView");

        bookingController.updateProfilePaymentView(isRideInProgress(), false, noPayment);

        if (rideController != null) {
            log.debug("CHECK_NEW_PROPOSAL, update proposal profile view");

            rideController.updateProfileView();

            // A new proposal is requested only when the ride controller is active, noPayment is
            // true and on-demand booking is not blocked.
            if (rideController.isActive() && noPayment && !serviceSettings.shouldBlockOnDemandBooking()) {
                log.debug("CHECK_NEW_PROPOSAL, switch profiles, request new proposals");
                requestProposal2("showProfilePaymentView, switch profiles");
            }
        }

        if (expenseCodeMandatoryController != null && expenseCodeMandatoryController.isActive()) {
            // The keyboard is hidden before proposals are requested again for the expense profile.
            if (noPayment) {
                log.debug("CHECK_NEW_PROPOSAL, update from expense profile view");
                KeyboardUtils.hideKeyboard(this);
                requestProposal2("showProfilePaymentView, updates expenses");
            }
        }
    }
}
