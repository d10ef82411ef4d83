package via.rider.activities;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import via.rider.ViaRiderApplication;
import via.rider.activities.helpers.map.BatteryModeController;
import via.rider.analytics.EventTracker;
import via.rider.events.navigation.MapActivityBrowseEvent;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.PassengersBubble;
import via.rider.components.support.TripSupportButton;
import via.rider.controllers.InRideController;
import via.rider.controllers.MapUiController;
import via.rider.controllers.PrebookedController;
import via.rider.controllers.RideMarkerPresenter;
import via.rider.controllers.RideStateController;
import via.rider.controllers.map.RideProposalController;
import via.rider.dialog.FeedbackDialog;
import via.rider.eventbus.event.JourneyCountEvent;
import via.rider.eventbus.event.NoAvailableDriverEvent;
import via.rider.fragments.MapOverlayFragment;
import via.rider.frontend.RetryPolicy;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.TripSupport;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.NoSuchRide;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.TException;
import via.rider.frontend.listeners.ErrorListener;
import via.rider.frontend.listeners.ResponseListener;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.request.GetFeedbackParamsRequest;
import via.rider.frontend.request.PoiListRequest;
import via.rider.frontend.request2.PoiRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.interfaces.ApiAvailableTask;
import via.rider.interfaces.MapEventsListener;
import via.rider.interfaces.MapScreenListener;
import via.rider.interfaces.ResultCallback;
import via.rider.listeners.RouteListener;
import via.rider.managers.RideApi;
import via.rider.model.AddressSuggestion;
import via.rider.model.AddressType;
import via.rider.model.FailureInvestigation;
import via.rider.model.MarkerType;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RideSearchState;
import via.rider.model.RideState;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.PoiRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.Analytics;
import via.rider.util.DateFormatter;
import via.rider.util.DialogUtils;
import via.rider.util.DropoffTapMatcher;
import via.rider.util.EmailSender;
import via.rider.util.LocationUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.Optional;
import via.rider.util.SafeCall;
import via.rider.util.UiUtils;
import via.rider.util.address.SelectionParams;
import via.rider.util.address.callback.IAddressFormatCallback;

/**
 * Map screen for the booking flow: handles heartbeat responses, ride feedback, dropoff selection
 * and marker taps. Several boolean fields act as state flags shared between these paths.
 */
public class MapActivity extends AddressSearchActivity implements MapScreenListener, MapOverlayFragment.MapPreparationListener, ApiAvailableTask, RouteListener, MapEventsListener {

    protected PrebookedController rideController;
    protected InRideController inRideController;

    protected static final Logger log = Logger.create(MapActivity.class);
    protected Long proposalId;
    boolean disableSubmit_DIBS = false;
    private boolean tripSupportEventSent;

    /* Map fields */
    @Nullable
    protected LatLng destinationLatLng;

    protected LatLng dropoffLatLng;

    protected LatLng pickupLatLng;

    protected Integer destinationPolygonId;

    private BatteryModeController batteryModeController;

    private boolean activityPrepared = false;
    boolean hasPendingBook = true;

    private boolean boardedDropoffShown = false;
    volatile boolean heartbeatRequested = false;

    protected boolean cancelProposalShown = false;
    public static volatile boolean active = false;


    private boolean heartbeatEnabled = true;
    protected boolean mapPopupActive = false;
    protected boolean etaAvailable = false;
    private boolean mapInitialized = false;

    protected boolean viewsDisabled = false;
    protected boolean bookingInProgress = false;
    protected boolean proposalDisplayed = false;
    public boolean autoFollowEnabled = true;
    MarkerType activeLocationType = MarkerType.PICKUP;

    protected RideSearchState bookingParams = new RideSearchState();
    protected int passengerCount = 0;


    protected boolean awaitingProposal = false;
    protected boolean forceCancel = false;
    private boolean rideStatusChanged = false;
    private RideStatus pendingRideRequest = null;
    private int passengerRequestCount = 0;
    private boolean walkingPathUpdating = false;


    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected RideMarkerPresenter passengersController;
    private RideProposalController cameraListener;
    private ZoomTrackingRepository zoomTrackingRepository;
    FeedbackDialog rideDialog;
    private EmailVerificationRepository emailVerificationRepository;
    private LastFeedbackRepository lastFeedbackRepository;

    RideFeedbackRepository rideFeedbackRepository;

    protected UserHelpInfoRepository userHelpInfoRepository;
    protected RideProposalRepository rideProposalRepository;

    protected View mapOverlayView;
    protected MapUiController mapUiController;
    protected PassengersBubble passengersBubble;
    private RideStateController rideStateController;
    protected List<View> mapControlViews;
    TripSupportButton tripSupportButton;
    protected ViaDrawerLayout drawerLayout;

    private IAddressFormatCallback addressCallback = new AddressResolveCallback(this);

    protected class MapRideErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            // The progress layout is hidden before any dialog, whatever the error type.
            hideProgressLayout2();
            try {
                // Rethrowing lets the catch clauses dispatch on the error's type; the clauses are
                // tried top to bottom, so the more specific types must stay above APIError, which
                // takes everything else.
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (NoSuchRide e) {
                DialogUtils.showMessageDialog(MapActivity.this, e.getMessage(), new NoSuchRideClickListener(this));
            } catch (RideStatusError e) {
                DialogUtils.showMessageDialog(MapActivity.this, e.getMessage(), new RideStatusErrorClickListener(this));
            } catch (TException e) {
                showErrorDialog(e, new CancelRideClickListener(this));
            } catch (APIError e) {
                showErrorDialog(e, new CancelRideDialogClickListener(this));
            }
        }
    }

    protected class CancelRideErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            getErrorReporter().reportError(error);
            hideProgressLayout2();
            // The dialog is shown only while a destination marker exists; the error is always
            // reported, and the heartbeat and passenger count below are reset on every error.
            if (getMapHelper().getDestinationMarker() != null) {
                try {
                    throw error;
                } catch (AuthError e) {
                    AuthErrorHandler.handle(MapActivity.this, e);
                } catch (APIError e) {
                    log.debug("Cancel ride error");
                    showErrorDialog(e, null);
                }
            }
            heartbeatScheduler.update((List) null);
            passengersController.setPassengerCount(1);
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
                showErrorDialog(e, new DismissClickListener(this));
            }
        }
    }




    class ProposalResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            handleHeartBeatResponse(response);
            // handleHeartBeatResponse must run first: it sets rideStatusChanged, which
            // notifyRideUpdate reads.
            notifyRideUpdate(response, rideStatusChanged);
        }
    }

    public interface SimpleAction {
        void method();
    }

    protected interface ActionCallback {
        void onConfirm();

        void onNegative();
    }





    class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            log.debug("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();
            dropoffLocation = null;

            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handle(MapActivity.this, authError);
            } catch (TException e) {
                // A TException with an empty message shows nothing and does not restore the trip
                // state.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    showTripStateIfNeeded();
                    showErrorDialog(e, null);
                }
            } catch (APIError e) {
                // Other errors move the camera with no target and no title.
                animateCameraTo(null, null);
            }
        }
    }


    protected void handleHeartBeatResponse(HeartBeatResponse response) {
        log.debug("processHeartBeatResponse 1");

        if (response != null && response.getPrescheduledRidesCount() != null) {
            int passengerRequestsCount = response.getPrescheduledRidesCount();
            log.debug("Prescheduled rides from HB response: count = " + passengerRequestsCount +
                    ("; old count = " + passengerRequestCount));

            // The journey count event is posted only when the count differs from the last
            // heartbeat, not on every response.
            if (passengerRequestsCount != passengerRequestCount) {
                passengerRequestCount = passengerRequestsCount;
                ViaRiderApplication.getInstance()
                        .getEventBus()
                        .post(new JourneyCountEvent(passengerRequestCount));
            }
        }

        if (!inRideController.isInRide()) {
            TripSupport tripSupport =
                    response != null ? response.getTripSupport() : null;
            tripSupportButton.setTripSupport(tripSupport, visible -> {
                if (visible) {
                    setMapPaddings(0);
                }
            });
            // The browse event is tracked at most once per activity instance, on the first
            // heartbeat outside a ride.
            if (!tripSupportEventSent) {
                EventTracker.track(new MapActivityBrowseEvent(
                        tripSupportButton.getIconStateForMParticle(),
                        featureToggles.isGoogleProxyEnabled()
                ));
                tripSupportEventSent = true;
            }
        } else {
            tripSupportButton.setVisibility(View.GONE);
        }


        // From here on the response is dereferenced without a null check, unlike the guarded reads
        // above, so the ride-status and pending-status logic needs a non-null response.
        RideDetails currentRideDetails = response.getCurrentRideDetails();
        RideStatus currentRideStatus = currentRideDetails != null ? currentRideDetails.getRideStatus() : null;
        ViaRiderActivity.setRideCost(
                currentRideDetails != null && currentRideDetails.getRideInfo() != null ?
                        currentRideDetails.getRideInfo().getRideCost() :
                        null
        );

        if (currentRideDetails != null && currentRideDetails.getRideId() != null) {
            setLastKnownRideId(currentRideDetails.getRideId().longValue());

            rideDetailsRepository.save(currentRideDetails);
        }


        if (response != null && !TextUtils.isEmpty(response.getLongEtaDissMsg())) {
            log.debug("processHeartBeatResponse() calling showEtaDelayDialog");
            showEtaDelayDialog(response.getLongEtaDissMsg(), response.getRideSupplier());
        }

        rideStatusChanged = false;
        // pendingRideRequest holds the status seen on the previous heartbeat, so rideStatusChanged
        // is true only on the first heartbeat after RideApi reports a different status; it is
        // cleared first so a call with no change leaves it false.
        if (!Objects.equals(pendingRideRequest, RideApi.getInstance().getRideStatus())) {
            log.debug("HB_RIDE_STATUS, old_status = " + pendingRideRequest + ", new_status = " + currentRideStatus);
            rideStatusTracker.setCurrentRideStatus(currentRideStatus);
            rideStatusChanged = true;
        }
        // Updated after the comparison so the next heartbeat compares against this one.
        pendingRideRequest = RideApi.getInstance().getRideStatus();

        if (response.getPendingRideStatus() != null &&
                response.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER)) {

            // active is static and set before opening, so later heartbeats that still report
            // SEARCHING_FOR_DRIVER do not open the search screen again; nothing opens before the
            // activity is prepared.
            if (!active && activityPrepared) {
                log.debug("OnHeartBeatResponse opening SearchForDriverActivity");

                proposalId = rideProposalRepository.updateProposalId(proposalId);
                active = true;
                openSearchForDriverActivity(proposalId, response.getRideSupplier(), false, false, true, true);
            }
        } else if (response.getPendingRideStatus() != null && response.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER)) {
            log.debug("CHECK_NO_AVAILABLE_DRIVER, in map activity");
            ViaRiderApplication.getInstance().getEventBus().post(new NoAvailableDriverEvent(response.getNoAvailableDriverMessage()));
            // The event is posted on every such heartbeat, but the dialog shows only while the
            // stored proposal timestamp is under 7 apart from now; dropping the proposal first
            // keeps later heartbeats from showing it again.
            if (DateFormatter.getDifference(rideProposalRepository.getRideProposalTimestamp().longValue(), System.currentTimeMillis()) < 7L) {
                log.debug("CHECK_NO_AVAILABLE_DRIVER, show dialog in map activity");
                rideProposalRepository.drop();
                DialogUtils.showMessageDialog(this, response.getNoAvailableDriverMessage(),
                        new NoAvailableDriverClickListener(this));
            }

            // Stop the timer: we got an error AND there’s only 1 proposal, send the user back to setting dropoff
            if (!(rideController.getProposalCount() >= 2)) {
                log.debug("BOOK_FLOW, processHeartBeatResponse, cancel timer, Stop the timer: we got an error AND there\u2019s only 1 proposal, send the user back to setting dropoff");
                resetViewsState();
                proposalId = null;
                rideState = RideState.NONE;
                clearRepositories();

                // With no proposals the flow returns to pickup; with exactly one it returns to the
                // ride sheet. Two or more proposals skip this reset.
                if (rideController.getProposalCount() == 0) {
                    resetPickupState();
                } else {
                    showRideSheet();
                }
                refreshBatteryMode();
            }
        } else {
            if (response.getFeedbackRide() != null) {
                showFeedbackIfNeeded(buildFeedbackParcel(response));
            } else if (lastFeedbackRepository.getPendingFeedbackRideId() != null) {
                lastFeedbackRepository.clearPendingFeedbackRideId();
                EmailSender.send(this);
            }

            if (currentRideDetails == null) {
                clearCurrentRide();
                if (rideStatusChanged) {
                    Analytics.trackLocation("AldabexSDK: report location when ride is finished", featureToggles.isFortedSdkEnabled());
                }
                if (!rideController.isActive() && getMapHelper() != null) {
                    getMapHelper().clearRideMarkers();
                }
                // This return and the one for missing ride info both skip the disableSubmit_DIBS
                // reset at the end of the method.
                return;
            }

            if (getMapHelper() != null) {
                getMapHelper().onRideInProgress();
            }

            setSearchMode(false);

            // A heartbeat carrying a ride while heartbeats were off turns them back on and resets
            // the booking state once; a cancelled ride's id is not saved.
            if (!heartbeatEnabled) {
                heartbeatEnabled = true;
                if (!currentRideDetails.getRideStatus().equals(RideStatus.CANCELLED)) {
                    rideRepository.save(currentRideDetails.getRideId());
                }

                resetRideState();
                getExpenseCodeMandatoryController().reset();

                cancelProposalShown = false;
                log.debug("BOOK_FLOW, cancel timer 4");
                resetViewsState();
            }

            RideInfo rideInfo = currentRideDetails.getRideInfo();
            if (rideInfo == null) {
                return;
            }
            batteryModeController.getMapMode().setShowWalkToDestination(rideInfo.isShowWalkToDestination());
            // Each coordinate is read in its own SafeCall.get, so the four lookups are independent
            // of one another.
            setOriginLatLng(
                    SafeCall.get(() -> rideInfo.getOrigin().getLatlng().getGoogleStyleLatLng()),
                    "processHeartBeatResponse");
            destinationLatLng = SafeCall.get(() -> rideInfo.getDestination().getLatlng().getGoogleStyleLatLng());
            dropoffLatLng = SafeCall.get(() -> rideInfo.getDropoff().getLocation().getLatlng().getGoogleStyleLatLng());
            pickupLatLng = SafeCall.get(() -> rideInfo.getPickup().getLocation().getLatlng().getGoogleStyleLatLng());

            log.debug("CHECK_MPARTICLE, set dropoff = " + dropoffLatLng);
            log.debug("CHECK_MPARTICLE, set pickup = " + pickupLatLng);

            handleCurrentRide(response);
        }
        disableSubmit_DIBS = false;

        log.debug("ViaRiderApplication, HeartBeatResponse: mRideStatus =" + rideState);
    }

    protected void showFeedbackIfNeeded(RideFeedbackParcel rideFeedbackParcel) {

        if ((rideDialog != null && rideDialog.isShowing()) || isFinishing()) {
            return;
        }

        // Feedback params are requested only for a ride that is neither the last one shown nor
        // already sent; getLastRideId is expected to be non-null here.
        if (!lastFeedbackRepository.getLastRideId().equals(rideFeedbackParcel.getRideId()) &&
                !rideFeedbackRepository.isFeedbackSent(rideFeedbackParcel.getRideId())) {
            runWithCredentials(credentials -> new GetFeedbackParamsRequest(credentials, getRiderId(), getCityId(), rideFeedbackParcel.getRideId(),
                    response -> {
                        log.debug("GetFeedbackParamsRequest response received");

                        showRateYourRideDialog(response, rideFeedbackParcel);
                    },
                    error -> log.debug("GetFeedbackParamsRequest response error " + error))
                    .send());
        } else if (lastFeedbackRepository.getPendingFeedbackRideId() != null) { //pending feedback has not been sent yet
            EmailSender.send(this);
        }
        // Reached on every path past the guard, so a pending feedback id is cleared even when a
        // request was sent.
        lastFeedbackRepository.clearPendingFeedbackRideId();
    }

    protected void showRateYourRideDialog(PostRideDataResponse response, RideFeedbackParcel rideFeedbackParcel) {

        if ((rideDialog != null && rideDialog.isShowing()) || isFinishing()) {
            log.debug(String.format("showRateYourRideDialog: isFinishing = %1$s, mRateYourRideDialog != null && mRateYourRideDialog.isShowing() = %2$s", isFinishing(), rideDialog != null && rideDialog.isShowing()));
            return;
        }

        // Recorded before showing so that repeated heartbeats for the same ride do not request
        // feedback again.
        lastFeedbackRepository.setLastRideId(rideFeedbackParcel.getRideId());

        rideDialog = new FeedbackDialog(MapActivity.this, response, new RideReviewCallback(this, rideFeedbackParcel));

        // Not cancelable, so it closes only through the review callback.
        rideDialog.setCancelable(false);
        rideDialog.setRideId(rideFeedbackParcel.getRideId());
        // Checked again because the activity may have started finishing since the guard above.
        if (!isFinishing()) {
            log.debug("showRateYourRideDialog: showing");
            rideDialog.show();
            Analytics.logEvent("ride_review_impression", MParticle.EventType.Other,
                    new MapRideParams(MapActivity.this, rideFeedbackParcel));
        }
    }


    @Override
    public void onCameraChanged(@NonNull CameraPosition cameraPosition) {
        super.onCameraChanged(cameraPosition);
        mapWrapperLayout.refreshInfoWindow();

        if (cameraListener != null && mapWrapperLayout != null) {
            Rect ibox = mapWrapperLayout.getInfoWindowRect();

            Rect destinationPopupRect = mapWrapperLayout.getMarkerRect(getMapHelper().getDestinationMarker());
            Rect dropOffPopupRect = mapWrapperLayout.getMarkerRect(getMapHelper().getDropoffMarker());
            Rect pickupPopupRect = mapWrapperLayout.getMarkerRect(getMapHelper().getPickupMarker());

            // Excluded areas are collected in a fixed order (info window, pickup, destination,
            // dropoff); markers without a rect on screen are left out.
            List<Rect> rectList = new ArrayList<>();
            if (ibox != null) {
                rectList.add(ibox);
            }
            if (pickupPopupRect != null) {
                rectList.add(pickupPopupRect);
            }
            if (destinationPopupRect != null) {
                rectList.add(destinationPopupRect);
            }
            if (dropOffPopupRect != null) {
                rectList.add(dropOffPopupRect);
            }

            // The array is presized to the list, so toArray fills it in place.
            Rect[] rects = new Rect[rectList.size()];
            rects = rectList.toArray(rects);
            cameraListener.setExcludedAreas(rects);
        }

        if (isPickupDropoffEditable()) {
            if (!isCameraOnPin(getMapHelper().getCenterPin().getPosition())) {
                resetMapCamera();
            } else {
                restoreDropoffPin();
            }
        }
        if (passengersController != null && getMapHelper() != null && cameraPosition != null && cameraPosition.target != null) {
            // while editing pickup/dropoff the center pin position is used instead of the camera target
            LatLng pos = isPickupDropoffEditable() ? getMapHelper().getCenterPin().getPosition() : cameraPosition.target;
            // Availability is requested for these five suppliers on every camera change.
            getMapHelper().requestAvailability(pos, new PickupConfirmCallback(this, pos), RideSupplier.SHARED_TAXI, RideSupplier.FLEX, RideSupplier.VIA, RideSupplier.VIA_EXPRESS, RideSupplier.VIA_PRIVATE);
        }
    }

    protected void sendRideRequest(boolean isCancelReasonRequired, int cnt) {
        runWithCredentials(credentials -> {
            // The ride id may be null when none is stored; it is passed as is.
            new CancelRideRequest(credentials, getRiderId(), rideRepository.getRideId().orElse(null), getCityId(), getServiceType(), new CancelRideResponseListener(isCancelReasonRequired, cnt), new CancelRideErrorListener()).send();
        });
    }

    /**
     * While heartbeats are enabled, every credentialed call first resets the ride state and
     * expense-code controller as a side effect.
     */
    protected void runWithCredentials(ResultCallback<Credentials> callback) {
        if (heartbeatEnabled) {
            resetRideState();
            getExpenseCodeMandatoryController().reset();

            log.debug("BOOK_FLOW, no button 2");
        }
        Optional<Credentials> optionalCredentials = credentialsRepository.getCredentials();
        if (optionalCredentials.isPresent()) {
            callback.onResult(optionalCredentials.get());
        } else {
            // Without credentials the callback is never invoked; heartbeats stop and the app
            // returns to home.
            log.debug(String.format("auth credentials not found"));
            stopHeartbeat();
            UiUtils.restartHome(this);
        }
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult connectionResult) {
        super.onApiClientConnectionFailed(connectionResult);
        stopLocationUpdates();
        log.debug("BOOK_FLOW, onApiClientConnectionFailed");
    }

    @Override
    public void onApiClientConnected(Bundle bundle) {
        super.onApiClientConnected(bundle);
        log.debug("CHECK_CURRENT_LOCATION, onApiClientConnected, mIsFirstEntryFlag = " + hasPendingBook);

        if (NetworkUtils.isConnected(this)) {
            // The destination marker position, when present, is passed to the location request;
            // otherwise null is passed.
            requestCurrentLocation(getMapHelper() != null && getMapHelper().getDestinationMarker() != null ?
                            LocationUtils.fromLatLng(getMapHelper().getDestinationMarker().getPosition()) :
                            null,
                    new CurrentLocationCallback(this), new FailureInvestigation(MapActivity.class, "onApiClientConnected"));
        } else {
            setOfflineMode(true);
        }

        // Location updates that were running are stopped and started again after the client
        // reconnects.
        if (walkingPathUpdating) {
            stopLocationUpdates();
            walkingPathUpdating = false;
            startLocationUpdates();
        }
    }

    private void animateCameraTo(LatLng cameraTarget, String marketTitle) {
        // Gestures are turned off before the camera moves; ActionFinishedCallback receives the
        // same title.
        mapWrapperLayout.setGesturesEnabled(false);
        moveCameraTo(cameraTarget, marketTitle, true, 13, new ActionFinishedCallback(this, marketTitle));
    }

    public void showTripMessage(String message) {
        getAcceptedProposalController().showMessage(message);
    }


    private void requestPoiOverlay(@NonNull PoiRepository poiRepository) {
        // Sent only when the POI overlay toggle is on, with up to 10 retries; auth errors go to
        // the shared handler and any other error is only logged.
        if (featureToggles.isShowPoiOverlay()) {
            new PoiListRequest(new PoiRequest(
                    getAuthData(), getRiderId().longValue(), getCityId(), poiRepository.getAvailablePoiTypes()),
                    poiResponse -> {
                        log.info("getPoiRequest:poiResponse: " + poiResponse.toString());
                        poiRepository.onGetPoiResponse(poiResponse);
                    },
                    error -> {
                        try {
                            throw error;
                        } catch (AuthError e) {
                            AuthErrorHandler.handle(this, e);
                        } catch (Exception e) {
                            log.error("getPoiRequest:error", error);
                        }
                    }
            ).setRetryPolicy(
                    RetryPolicy.newBuilder().withMaxRetries(10).build()
            ).send();
        }
    }

    public void onDropoffSelected(AddressSuggestion suggestion) {
        lastSelectedAddress = null;
        log.debug("1CLICK_STEP2, Dropoff pressed");
        if (getPickupDropoffController().isInDropoffMode()) {
            enableDropoffSelection(true);
        }

        // Pending proposal and forced cancel flags are cleared for every new dropoff attempt,
        // including ones that return early below.
        awaitingProposal = false;
        forceCancel = false;
        LatLng mapCameraTargetLatLng = getMapHelper().getCameraTarget();
        PoiEntity poiEntity = getMapHelper().getPoiAt(mapCameraTargetLatLng);
        destinationPolygonId = SafeCall.get(() ->
                getMapHelper().polygons.findPolygon(mapCameraTargetLatLng, true).getId());

        // A transit-timetable POI under the camera opens the timetable instead of setting a
        // dropoff, before any other check.
        if (DropoffTapMatcher.matchesDropoffAction(poiEntity, "public_transit_timetable")) {
            openPublicTransitTimetable(poiEntity);
            return;
        }

        // The camera may not have reached the dropoff yet; views are re-enabled so the user can
        // try again.
        if (!getPickupDropoffController().isDropoffSet()) {
            log.debug("BOOK_FLOW, Dropoff is not set yet (e.g., camera is not moved to dropoff yet)");
            log.debug("BOOK_FLOW, Enable top view clicks 15");
            enableViewsAfterPickupDropoffSet();
            return;
        }

        if (autoFollowEnabled) {
            log.debug("BOOK_FLOW, Enable top view clicks 6");
            bookingParams.setPinMoveReason("automatic_pin_move");
            // A camera target more than 1E06 from the user, in the units getDistanceFromUser
            // returns, is rejected as too far.
            if (LocationUtils.getDistanceFromUser(toLocation(getMapHelper().getCameraTarget())) > 1E06) {
                onDropoffTooFar();
                enableViewsAfterPickupDropoffSet();
                return;
            }
            autoFollowEnabled = true;
        }

        // From here the bottom buttons are disabled, so each early exit below must enable them
        // again.
        passengersController.setPickupMarkerVisible(View.GONE);
        getBottomButtonsController().setEnabled(false);

        if (!NetworkUtils.isConnected(this)) {
            DialogUtils.showNoNetworkDialog(this, null);
            log.debug("BOOK_FLOW, Enable top view clicks 7");
            enableViewsAfterPickupDropoffSet();
            getBottomButtonsController().setEnabled(true);
            return;
        }
        if (overlayFragment != null) {
            overlayFragment.setVisible(false);
        }

        log.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 5");
        disableViewsForPickupDropoff();
        if (isPickupDropoffEditable()) {
            log.debug("CHECK_DO_ISSUE, isInAutocompleteZoomMode()");
            getPickupDropoffController().setAutocompleteZoomMode(false);
            resetMapCamera();
        } else {
            log.debug("CHECK_DO_ISSUE, setDestinationMarker = " + getMapHelper().getCameraTarget());
            getMapHelper().setDestinationMarker(getMapHelper().getCameraTarget());
            getMapHelper().getCenterPin().setVisible(false);
        }

        // Without a place id the address is resolved from the camera target in the current service
        // polygon; a suggestion with a place id is used directly.
        if (TextUtils.isEmpty(suggestion.getPlaceId())) {
            log.debug("duplicate address investigation! onSetDropoffBlocking() latLng: cameraTarget: " + getMapHelper().getCameraTarget());
            SelectionParams selectionParams =
                    new SelectionParams(
                            getMapHelper().getCameraTarget(),
                            AddressType.DROPOFF,
                            getPolygonId(getServicePolygonAtCamera()),
                            new AddressFinderCallback());
            log.debug("onSetDropoffBlocking() calling resolveAddress with params " + selectionParams);
            resolveAddress(selectionParams, addressCallback);
        } else {
            new MapActivity.AddressFinderCallback().onAddressFound(suggestion);
        }
    }

    @Override
    protected void onMarkerSelected(LatLng latLng, String keyMarketId, String label) {
        // Favorite markers are applied only inside the permitted zone; tapping one stops auto
        // follow either way.
        if (getMapHelper().isFavoriteMarker(latLng)) {
            log.debug("onMarkerSelected() favorite marker selected: LatLng: " + latLng + " markerId: " + keyMarketId + " address: " + label);
            if (mapPopupActive) {
                hideMapPopup();
            }
            if (etaAvailable) {
                hideEta();
            }
            if (isPickupDropoffEditable()) {
                restoreDropoffPin();
            }
            checkLocationChanged(getMapHelper().getLastLocation());
            autoFollowEnabled = false;
            if (getMapHelper().isInPermittedZone(latLng)) {
                log.debug("onMarkerSelected() location in permitted zone");

                int serviceId = getMapHelper().getServiceId(keyMarketId);
                bookingParams.setSelectedMarker(serviceId, activeLocationType);
                if (getAddressMode().equals(MarkerType.PICKUP)) {
                    log.debug("onMarkerSelected() favorite: locationSelectionState is PICKUP");
                    // In pickup mode the label fills all three address fields of the suggestion.
                    applyPickupLocation(new AddressSuggestion(label, label, label));
                }
                setPickupDropoff(latLng, label);
            }
        } else if (getMapHelper().isPoiMarker(latLng)) {
            log.debug("onMarkerSelected() poi marker selected: LatLng: " + latLng + " markerId: " + keyMarketId + " address: " + label);

            PoiEntity poiEntity = getMapHelper().getPoiMarkerEntity(latLng);

            // The timetable shortcut applies only while choosing a dropoff; in pickup mode the POI
            // is selected as usual.
            if (activeLocationType == MarkerType.DROPOFF && DropoffTapMatcher.matchesDropoffAction(poiEntity, "public_transit_timetable")) {
                openPublicTransitTimetable(poiEntity);
                return;
            }

            getMapHelper().selectPoiMarker(latLng, activeLocationType, new PoiMarkerSelectionCallback(
                    this,
                    latLng,
                    label));
        }

    }
}
