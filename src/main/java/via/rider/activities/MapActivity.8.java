package via.rider.activities;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.transition.TransitionManager;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import via.rider.components.InRideLocationButton;
import via.rider.components.ViaDrawerLayout;
import via.rider.controllers.PickupController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.PrebookedController;
import via.rider.controllers.RideMarkerPresenter;
import via.rider.controllers.map.RideProposalController;
import via.rider.dialog.ActionDialog;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.ManualSelectionWelcomeDialog;
import via.rider.eventbus.event.BookRideButtonEvent;
import via.rider.eventbus.event.BottomSheetState;
import via.rider.eventbus.event.EmailVerificationWarningEvent;
import via.rider.eventbus.event.FareInfoEvent;
import via.rider.eventbus.event.MapOverlayEvent;
import via.rider.eventbus.event.MarkerUpdateEvent;
import via.rider.eventbus.event.OpenStreetViewEvent;
import via.rider.eventbus.event.PassengersCountEvent;
import via.rider.eventbus.event.PickupDropoffPaddingsEvent;
import via.rider.eventbus.event.RidesChangedEvent;
import via.rider.eventbus.event.ShowExpirySecondsEvent;
import via.rider.eventbus.event.ShowSchedulerEvent;
import via.rider.eventbus.event.ShowWalkingRouteEvent;
import via.rider.eventbus.event.SuggestionSelectedEvent;
import via.rider.eventbus.event.TryBookingAgainEvent;
import via.rider.eventbus.event.UserInactivityEvent;
import via.rider.eventbus.event.WaitForRideZoomEvent;
import via.rider.fragments.MapFragment;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.location.LocationType;
import via.rider.frontend.entity.location.PlaceLocation;
import via.rider.frontend.entity.ride.RideProduct;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.PassengerCountChangeRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.interfaces.ApiAvailableTask;
import via.rider.interfaces.ApiRetrofitClient;
import via.rider.interfaces.MapCallbacks;
import via.rider.interfaces.SearchView;
import via.rider.listeners.RouteListener;
import via.rider.managers.FeatureFlags;
import via.rider.managers.RideApi;
import via.rider.managers.RideTracker;
import via.rider.model.FailureInvestigation;
import via.rider.model.RideDetails;
import via.rider.model.RideSearchState;
import via.rider.model.SavedPlace;
import via.rider.model.SuggestionType;
import via.rider.model.ZoomOrigin;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.Analytics;
import via.rider.util.BackgroundExecutor;
import via.rider.util.DialogUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.Optional;
import via.rider.util.SafeCall;
import via.rider.util.UiUtils;
import viavan.rider.R;

public class MapActivity extends AddressSearchActivity
        implements ApiRetrofitClient, MapFragment.MapPreparationListener, ApiAvailableTask, RouteListener, MapCallbacks {

    protected static final Logger log = Logger.getLogger(MapActivity.class);

    public static volatile boolean active = false;
    List<RideProduct> availableProducts;
    private AnnouncementDialog announcementDialog2;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    private ManualSelectionWelcomeDialog confirmDialog;
    @Nullable
    protected LatLng originLatLng;
    View mapOverlay;
    protected String destinationAddress;
    protected Long proposalId;
    protected PickupController pickupController;
    protected LatLng pickupLatLng;
    protected PrebookedController rideController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected InRideLocationButton inRideLocationButton;
    protected RideMarkerPresenter passengersController;
    protected RideProposalRepository rideProposalRepository;
    protected Integer originPolygonId;
    protected Integer destinationPolygonId;
    protected PlaceLocation pickupLocation;
    protected ViaDrawerLayout drawerLayout;
    private RideProposalController cameraListener;
    private ZoomTrackingRepository zoomTrackingRepository;
    private long lastUpdateTime;
    private Optional<String> clearOriginAddress = Optional.empty();
    private Optional<String> destinationAddresses = Optional.empty();
    protected boolean clicksEnabled = false;
    protected boolean bookingStarted = false;
    protected boolean destinationButtonsClickable = false;
    private boolean autocompleteCleared = false;
    public boolean autoFollowEnabled = true;
    private String destinationFavoriteLabel = "N/A";
    protected LocationType activeRoute = null;
    protected boolean cancelProposalShown = false;
    protected RideSearchState bookingParams = new RideSearchState();
    protected boolean awaitingProposal = false;
    protected boolean bookFlowWaiting = false;
    private BottomSheetState bottomSheetState = BottomSheetState.COLLAPSE;

    protected interface ActionCallback {

        void onConfirm();

        void onNegative();
    }

    /**
     * AuthError goes to AuthErrorHandler. Every other APIError shows an error dialog. The
     * AuthError catch must stay before the APIError catch.
     */
    class ApiErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError e) {
            try {
                throw e;
            } catch (AuthError error) {
                AuthErrorHandler.handle(MapActivity.this, error);
            } catch (APIError error) {
                showErrorDialog(error, new ErrorDismissClickListener(this));
            }
        }
    }

    class RideFeedbackResponseListener implements ResponseListener<RideFeedbackDetailsResponse> {

        @Override
        public void onResponse(RideFeedbackDetailsResponse rideFeedbackDetailsResponse) {
            // Any open feedback dialog is closed before the result is shown, but only while the
            // activity is not finishing.
            if (!isFinishing() && feedbackDialog != null && feedbackDialog.isShowing()) {
                feedbackDialog.dismiss();
            }
            // Only non-empty feedback text is shown. Otherwise the case is recorded as a failure
            // investigation.
            if (rideFeedbackDetailsResponse.getFeedbackText() != null && !TextUtils.isEmpty(rideFeedbackDetailsResponse.getFeedbackText())) {
                DialogUtils.showMessage(
                        MapActivity.this,
                        rideFeedbackDetailsResponse.getFeedbackText(),
                        new RideFeedbackDetailsClickListener(this));
            } else {
                MapActivity.this.logFailureInvestigation(new FailureInvestigation(RideFeedbackResponseListener.class, "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    class ProposalResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse r) {
            handleHeartBeatResponse(r);
            showHeartBeatState(r, heartBeatFlag);
        }
    }

    /**
     * Views are re-enabled and currentBookingRequest is cleared before the error is dispatched, so
     * every failure path, including auth errors, leaves the screen usable and a new booking can
     * start.
     */
    class BookingErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError e) {
            log.info("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();
            currentBookingRequest = null;
            try {
                // Rethrowing and catching sorts the error by type. A TException with an empty
                // message shows nothing. Any other APIError goes to handleBookingFailure with no
                // details.
                throw e;
            } catch (AuthError error) {
                AuthErrorHandler.handle(MapActivity.this, error);
            } catch (TException error) {
                if (!TextUtils.isEmpty(error.getMessage())) {
                    showTripStateIfNeeded();
                    showErrorDialog((Throwable) error, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError error) {
                handleBookingFailure(null, null);
            }
        }
    }

    protected void showManualSelectionWelcomeDialogIfNeeded() {
        log.info("BOOK_FLOW, check ManualSelectionWelcomeDialog: mOriginLatLng = " + originLatLng);
        // The dialog is considered only when the origin is known and more than one product is
        // offered.
        if (originLatLng != null && availableProducts != null && availableProducts.size() > 1) {
            PlaceLocation place = findPlaceForLocation(originLatLng);
            if (place != null && place.isManualWhitelistSelection()
                    && pickupLocation != null && !TextUtils.isEmpty(pickupLocation.getLabel())) {
                // Any dialog already showing is dismissed first, so at most one instance is on
                // screen.
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                confirmDialog = ManualSelectionWelcomeDialog.create(this, pickupLocation);
                // The dialog is created even when finishing, but shown only while the activity is
                // alive.
                if (!isFinishing()) {
                    log.info("BOOK_FLOW, show ManualSelectionWelcomeDialog");
                    confirmDialog.show();
                }
            }
        }
    }

    protected void showRideSheet() {
        resetDropOff2(true);
    }

    public void showRideSheetIfNotRiding() {
        // ACCEPTED and BOARDED count as riding. During a ride, the sheet is left as it is.
        if (!RideStatus.ACCEPTED.equals(RideApi.getInstance().getStatus()) && !RideStatus.BOARDED.equals(RideApi.getInstance().getStatus())) {
            showRideSheet();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        log.info("onStart()");
        // An important heartbeat is sent on every start, flagged with whether a ride is in
        // progress.
        clicksEnabled = true;
        boolean isDuringRide = isDuringRide2();
        updateRidingHeartbeat(isDuringRide);
        sendImportantHeartbeat(isDuringRide);
        log.info("onStart sending important hearbeat");
        Analytics.trackLocation("AldabexSDK: report location from onStart", clientConfig.isFortedSdkEnabled());
    }

    @Override
    protected void onStop() {
        log.info("onStop()");
        // Clicks are disabled and the heartbeat stops before the superclass stops the activity.
        clicksEnabled = false;
        stopHeartbeat();
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowExpirySeconds(ShowExpirySecondsEvent event) {
        // The sheet is refreshed only while the ride controller is not active.
        if (!rideController.isActive()) {
            refreshRideSheet(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowScheduler(ShowSchedulerEvent event) {
        Intent intent = new Intent(this, SchedulePickerActivity.class);
        // Schedule extras are added only when a schedule exists. The result comes back with
        // request code 11.
        if (rideController != null && rideController.getRideSchedule() != null) {
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN", "book_ride");
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", rideController.getRideSchedule());
        }
        startSlideActivityForResult(intent, 11);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowWalkingRoute(ShowWalkingRouteEvent event) {
        log.info("onShowWalkingRoute() called");
        // The walking route is computed on the background executor, off the main thread.
        BackgroundExecutor.getInstance().execute(new ShowWalkingRouteRunnable(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartDropoffSuggestions(PickupDropoffPresenter.DropoffState event) {
        onSearchPressed();
        setSuggestionsVisible(false);
        getBottomButtonsController().refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuggestionSelected(final SuggestionSelectedEvent event) {
        log.info("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 2");
        // Views are disabled before anything else. They are re-enabled only by later
        // pickup/dropoff handling.
        disableViewsForPickupDropoff();
        // Only logged when a place is present. The code below reads the place without this check.
        if (event.getSuggestion() != null && event.getSuggestion().getPlace() != null) {
            SavedPlace place = event.getSuggestion().getPlace();
            String logMessage = "type = " + event.getSuggestion().getType()
                    + ", name = " + place.getName()
                    + ", shortAddress = " + place.getShortAddress()
                    + ", lat = " + place.getLat()
                    + ", lng = " + place.getLng()
                    + ", desc = " + place.getDescription();
            log.info("CHECK_DO_ISSUE, onSuggestionSelected: " + logMessage);
        }
        int index = event.getIndex();
        // Auto-follow is turned off so the camera stays on the chosen destination instead of
        // following the user.
        autoFollowEnabled = false;
        // Only favorites of kind 1 or 2 are checked for a missing name. Named ones continue like
        // any other suggestion.
        if (event.getSuggestion().getType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT
                && (event.getSuggestion().getPlace().getKind() == 2
                || event.getSuggestion().getPlace().getKind() == 1)) {
            // Unnamed home/work favorites are handled after a short delay
            if (TextUtils.isEmpty(event.getSuggestion().getPlace().getName())) {
                // Returns before the marker, proposal and camera steps below. The delayed runnable
                // gets the suggestion instead.
                new Handler().postDelayed(new EnableTopViewClicksRunnable(this, event.getSuggestion()), 300L);
                return;
            }
        }

        passengersController.setDropoffMarkerVisible(View.VISIBLE);
        // The passengers bubble stays invisible until the map fragment exists and is ready.
        passengersController.setPassengersBubbleVisible(getMapFragment() == null || !getMapFragment().isReady() ? View.INVISIBLE : View.VISIBLE);
        log.info("1CLICK_STEP2, Hide dropoff suggestions list: Get proposal");
        pickupController.requestProposal();

        LatLng destination = new LatLng(
                event.getSuggestion().getPlace().getLat(),
                event.getSuggestion().getPlace().getLng());
        // Non-favorite suggestions reset the label so a previous favorite name does not carry
        // over.
        if (event.getSuggestion().getType() == SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT) {
            this.destinationFavoriteLabel = event.getSuggestion().getPlace().getName();
        } else {
            this.destinationFavoriteLabel = "N/A";
        }

        bookingParams.setSuggestion(event.getSuggestion(), index);

        // Airport and manual suggestions inside a known zone take the zone proposal path and
        // return early. Outside any zone, the camera moves once without a description and then
        // again below with the description.
        if (event.getSuggestion().getType() == SuggestionType.SUGGESTION_TYPE_AIRPORT_ELEMENT
                || event.getSuggestion().getType() == SuggestionType.SUGGESTION_TYPE_MANUAL_ELEMENT) {
            PlaceLocation zone = findZoneForLocation(destination, getMapFragment().getZones());
            if (zone != null) {
                fetchZoneProposal(zone,
                        new ServiceAreaResponseCallback(this, destination),
                        new ServiceAreaFailureCallback(this, destination));
                return;
            }
            animateCameraTo(destination, (String) null);
        }

        animateCameraTo(destination, event.getSuggestion().getPlace().getDescription());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTippingActionEventListener(BottomSheetState event) {
        // Other states leave bottomSheetState unchanged.
        switch (event) {
            case EXPAND:
                bottomSheetState = BottomSheetState.EXPAND;
                break;
            case COLLAPSE:
                bottomSheetState = BottomSheetState.COLLAPSE;
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTryBookingAgainEvent(TryBookingAgainEvent event) {
        // The pending proposal is cleared and booking reset before a new request. A scheduled ride
        // is revalidated instead of re-proposed.
        awaitingProposal = false;
        rideController.resetBooking();
        setProposalClicksEnabled(true);
        if (rideController != null && rideController.getRideSchedule() != null) {
            requestPrescheduledRideValidation2(false);
        } else {
            // A shown mandatory expense code panel is hidden with an animated transition before a
            // new proposal is requested.
            if (getExpenseCodeMandatoryController().isShown()) {
                TransitionManager.beginDelayedTransition((ViewGroup) findViewById(R.id.rideFlowLayout));
                getExpenseCodeMandatoryController().hide();
            }
            requestProposal2("onTryBookingAgainEvent");
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBookRideButton(BookRideButtonEvent event) {
        getBottomButtonsController().setButtonState(event.isEnabled());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEmailVerificationWarning(EmailVerificationWarningEvent event) {
        // The warning check runs 150 ms later rather than immediately.
        UiUtils.postDelayed2(() -> showEmailVerificationIfNeeded(), 150L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMapOverlay(MapOverlayEvent event) {
        // Colours swap with the direction: showing fades transparent to dark over 150 ms, and
        // hiding fades back.
        int fromColor = getResources().getColor(event.isShown() ? R.color.transparent : R.color.dark_bg_color);
        int toColor = getResources().getColor(event.isShown() ? R.color.dark_bg_color : R.color.transparent);
        ValueAnimator backgroundColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        backgroundColorAnimator.addUpdateListener(
                animator -> mapOverlay.setBackgroundColor((Integer) animator.getAnimatedValue())
        );
        backgroundColorAnimator.addListener(new MarkerAnimationListener(this, event, toColor));
        backgroundColorAnimator.setDuration(150);

        // Hiding is skipped while the accepted proposal controller is blocked. Showing always goes
        // ahead. The animation runs only when visibility actually changes, so repeated events do
        // not replay it.
        if (event.isShown() || !getAcceptedProposalController().isBlocked()) {
            if ((event.isShown() && mapOverlay.getVisibility() != View.VISIBLE)
                    || (!event.isShown() && mapOverlay.getVisibility() == View.VISIBLE)) {
                if (event.isShown()) {
                    // The overlay must be visible before the fade-in starts. On hide, the listener
                    // receives toColor and runs at the end of the animation.
                    mapOverlay.setVisibility(View.VISIBLE);
                }
                backgroundColorAnimator.start();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMarkersState(MarkerUpdateEvent event) {
        if (getMapFragment() != null) {
            getMapFragment().updateMarkers(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePassengersCountPostBooking(final PassengersCountEvent event) {
        showProgressLayout2();
        // Progress is shown and the update time is recorded before the request is sent. Both
        // callbacks hide the progress again.
        lastUpdateTime = System.currentTimeMillis();
        new PassengerCountChangeRequest(event.getCount(),
                event.getNewCount(),
                rideRepository.getRideId().orElse(null),
                getCredentials(),
                getCityId2(),
                getGeocoder(),
                response -> {
                    log.info("PassengerCountChangeUpdateRequest, SUCCESS");
                    hideProgressLayout2();
                    // A change that is not possible and has an announcement gets the "impossible"
                    // dialog. Any other announcement gets the "possible" dialog. With no
                    // announcement, the new count is applied directly.
                    if (response.isSuccess() && !response.isPossible()
                            && response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
                        announcementDialog2 = new AnnouncementDialog(this,
                                ActionDialog.SignupDialogType.PASSENGERS_UPDATE_IMPOSSIBLE,
                                response.getAnnouncement(),
                                new ImpossibleCountCallback(this, event, response));
                        announcementDialog2.show();
                    } else if (response.getAnnouncement() != null && !TextUtils.isEmpty(response.getAnnouncement().getBody())) {
                        announcementDialog2 = new AnnouncementDialog(this,
                                ActionDialog.SignupDialogType.PASSENGERS_UPDATE_POSSIBLE,
                                response.getAnnouncement(),
                                new NewCountCallback(this, response, event));
                        announcementDialog2.show();
                    } else {
                        getAcceptedProposalController().setPassengerCount(response.getNewCount());
                    }
                }, error -> {
                    log.info("PassengerCountChangeUpdateRequest, FAIL");
                    hideProgressLayout2();
                    DialogUtils.showMessage(MapActivity.this,
                            error.getMessage(), (dialog, which) -> {
                                // On failure, the count shown goes back to the count from before
                                // the change request.
                                getAcceptedProposalController().setPassengerCount(event.getCount());
                            });
                }
        ).send();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePickupDropoffMapPaddingsEvent(PickupDropoffPaddingsEvent event) {
        // Paddings are reset to 0 only while the pickup/dropoff controller is active.
        if (getPickupDropoffController() != null && getPickupDropoffController().isActive()) {
            log.info("AUTOCOMPLETE_ZOOM, onUpdatePickupDropoffMapPaddingsEvent");
            setMapPaddings(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserInactivityDialogHidden(UserInactivityEvent event) {
        // The inactivity timer restarts only while the booking flow is waiting.
        if (bookFlowWaiting) {
            resetInactivityTimer();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaitForRideInitialZoom(WaitForRideZoomEvent event) {
        if (RideStatus.ACCEPTED.equals(RideApi.getInstance().getStatus())) {
            log.info("showWaitForRideInitialLocation");
            getMapFragment().setInfoWindowOffset(getInfoWindowHeight());
            log.info("SHARED_TAXI_LOG, info window offset = " + getInfoWindowHeight());
            getMapFragment().refreshInfoWindow();
        }
    }

    /**
     * No threadMode, so EventBus calls this on the posting thread, not necessarily the main
     * thread.
     */
    @Subscribe
    public void onZoomInProposalModeClicked(RideDetails event) {
        if (getMapFragment() == null || rideController == null) {
            return;
        }
        if (event.isProposalZoom()) {
            Map<String, String> logData = new HashMap<>();
            // Pickup-origin zooms log "origin" for shared taxi, the origin value at zoom level 20
            // or more, and "pickup" below that. Analytics fire only for proposal zooms, but
            // handleMapAction always runs.
            if (ZoomOrigin.ORIGIN_PICKUP.equals(event.getOrigin())) {
                if (rideSupplier == RideSupplier.SHARED_TAXI) {
                    logData.put("zoom_mode", "origin");
                } else if (rideController.getZoomLevel() >= 20) {
                    logData.put("zoom_mode", event.getOrigin().getValue());
                } else {
                    logData.put("zoom_mode", "pickup");
                }
            } else {
                logData.put("zoom_mode", event.getOrigin().getValue());
            }
            logData.put("ride_screen", "proposal");
            logData.put("proposal_id", String.valueOf(proposalId));
            Analytics.logEventWithAttributes("zoom_click", MParticle.EventType.Other, logData);
        }
        handleMapAction(event.getOrigin(), false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openStreetView(OpenStreetViewEvent event) {
        Intent streetViewActivity = new Intent(this, StreetViewActivity.class);
        streetViewActivity.putExtra("via.rider.activities.StreetViewActivity.EXTRA_STREETVIEW_CONFIG", event);
        startSlideActivity(streetViewActivity);
    }

    public void setPickUpLocation() {
        log.info("onSetPickUp()");
        setupMap();

        final LatLng mapCenter = getMapFragment().getCameraTarget();
        // The city is fetched for the camera center before the pickup place is resolved.
        fetchCity(new CoordinatePair(mapCenter.latitude, mapCenter.longitude),
                new FailureInvestigation(MapActivity.class, "onSetPickUp"));
        PlaceLocation config = null;
        if (getMapFragment() != null) {
            config = getMapFragment().findPlaceLocation(getMapFragment().getCameraTarget());
        }
        // The zone lookup at the camera center goes through SafeCall.
        originPolygonId = SafeCall.call(() -> getMapFragment().mapHelper.findZoneAt(mapCenter, true).getId());

        // A matching place shows its ride details. Otherwise the pickup location and active route
        // are cleared, and the raw camera target becomes the origin.
        if (config != null) {
            log.info("onSetPickUp isPolygonManualSelectionWhitelistZone true");
            showRideDetailsFor(config);
        } else {
            log.info("onSetPickUp isPolygonManualSelectionWhitelistZone false");
            pickupLocation = null;
            activeRoute = null;
            pickupLatLng = getMapFragment().getCameraTarget();
            setOriginLatLng(getMapFragment().getCameraTarget(), "onSetPickup");
            log.info("1CLICK_STEP2, Try to set pickup, onSetPickUp");

            // While the pickup/dropoff controller is animating, setting the pickup waits for the
            // transition listener.
            if (getPickupDropoffController().isAnimating()) {
                getPickupDropoffController().addListener(new MapTransitionListener(this));
            } else {
                setPickUp(false);
            }
        }

        // With the flag on, the search bar opens and views are re-enabled right after the pickup
        // is set.
        if (FeatureFlags.autoOpenSearchBar.isEnabled()) {
            onSearchPressed();
            log.info("autoOpenSearchBarWhenDo was true, opening searchbar");
            enableViewsAfterPickupDropoffSet();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void prescheduledRideCanceled(RidesChangedEvent event) {
        showTripStateIfNeeded();
    }

    @Override
    public SearchView getSearchView() {
        return getPickupDropoffController().getSearchView();
    }

    @Override
    protected void onSearchPressed() {
        super.onSearchPressed();
        // Auto-follow is turned off and the pickup reset whenever search opens.
        autoFollowEnabled = false;
        pickupController.resetPickup();
    }

    public void resetPickupState() {
        resetPickupLocation(false, true);
    }

    public void startPickupSearch() {
        LatLng centerPoint = null;
        if (getMapFragment().getPickupMarker() != null) {
            centerPoint = getMapFragment().getPickupMarker().getPosition();
        }
        // A search runs only when a pickup marker exists. The zoom is truncated to an int.
        if (centerPoint != null) {
            searchNearby(centerPoint, destinationAddress, false, (int) getMapFragment().getZoom(), new MapViewRefresher(this));
        }
    }

    public void startViaPassActivity(View v) {
        ensureConnected(isConnected -> {
            // ViaPass opens only when connected (request code 10). Buy-rides (request code 8)
            // opens whatever isConnected reports.
            if (isConnected) {
                startSlideActivityForResult(new Intent(MapActivity.this, ViaPassActivity.class), 10);
            }
        }, v);
    }

    public void startBuyRidesActivity(View v) {
        ensureConnected(isConnected -> startSlideActivityForResult(new Intent(MapActivity.this, RideCreditActivity.class), 8), v);
    }

    protected void onPickupButtonPressed() {
        log.info("1CLICK_STEP2, Pickup pressed");
        if (pickupAllowed) {
            log.info("BOOK_EVENT, save time");
            RideTracker.getInstance().track("BookRide");
            // When offline, a dialog is shown and the method returns without setting the pickup.
            // The button is disabled if a ride exists and otherwise left clickable.
            if (!NetworkUtils.isNetworkConnected(this)) {
                DialogUtils.showNoConnectionDialog((Activity) this, (DialogInterface.OnClickListener) null);
                if (rideRepository.getRideId().isPresent()) {
                    log.info("REFACT_BOOK, disable pickup button, prev state enable = " + getBottomButtonsController().isPickupEnabled());
                    getBottomButtonsController().setPickupEnabled(false);
                } else {
                    log.info("BOOK_FLOW, onSetPickupBlocking, setPickupButtonClickable = true");
                    getBottomButtonsController().setPickupClickable(true);
                }

                if (!NetworkUtils.isNetworkConnected(this)) {
                    log.info("BOOK_FLOW, onSetPickupBlocking (no connection), setPickupButtonClickable = true");
                    getBottomButtonsController().setPickupClickable(true);
                }
                return;
            }
            log.info("BOOK_FLOW, onSetPickupBlocking (2), setPickupButtonClickable = true");
            getBottomButtonsController().setPickupClickable(true);

            // Auto-follow is turned on again only after the pickup is set.
            setPickUpLocation();
            autoFollowEnabled = true;
        } else {
            // When pickup is not allowed, the button is only made clickable again.
            log.info("BOOK_FLOW, onSetPickupBlocking (3), setPickupButtonClickable = true");
            getBottomButtonsController().setPickupClickable(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showFareInfoPopup(FareInfoEvent event) {
        // Progress is shown first. The callback receives the event.
        showProgressLayout2();
        showFareInfo(new RideRequestCallback(this, event));
    }
}
