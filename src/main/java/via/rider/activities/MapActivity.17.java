package via.rider.activities;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.mparticle.MParticle;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.activities.helpers.walking.WalkingRouteManager;
import via.rider.components.MessageDialog;
import via.rider.components.buttons.BottomButtonType;
import via.rider.components.map.PassengersBubble;
import via.rider.controllers.BookingController;
import via.rider.controllers.BottomButtonsController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.PrebookedController;
import via.rider.controllers.RideMarkerPresenter;
import via.rider.controllers.RideStateController;
import via.rider.controllers.SuggestionsController;
import via.rider.dialog.ConfirmDialog2;
import via.rider.dialog.FeedbackDialog;
import via.rider.dialog.FeedbackOptionsDialog;
import via.rider.dialog.ManualSelectionDialog;
import via.rider.eventbus.event.BookingState;
import via.rider.fragments.MapFragment;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.location.Location;
import via.rider.frontend.entity.location.LocationType;
import via.rider.frontend.entity.location.RideLocation;
import via.rider.frontend.entity.location.WalkingLocation;
import via.rider.frontend.entity.location.Zone;
import via.rider.frontend.entity.ride.FeedbackOptions;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideAcceptInfo;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideOption;
import via.rider.frontend.entity.ride.RideStatusInfo;
import via.rider.frontend.entity.ride.WhitelistedLocation;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.listeners.ErrorListener;
import via.rider.frontend.listeners.ResponseListener;
import via.rider.frontend.response.AccountResponse2;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.interfaces.ApiAvailableTask;
import via.rider.interfaces.ApiRetrofitClient;
import via.rider.interfaces.MapScreenCallback;
import via.rider.interfaces.ResultCallback;
import via.rider.listeners.RouteListener;
import via.rider.model.AddressEntity2;
import via.rider.model.AddressType;
import via.rider.model.BookingParams;
import via.rider.model.FailureInvestigation;
import via.rider.model.MarkerType;
import via.rider.model.RideFeedbackParcel;
import via.rider.model.RideState;
import via.rider.repository.AppsFlyerEventsRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.services.EventTimer;
import via.rider.services.FetchRecommendationsCallback;
import via.rider.services.RideApi;
import via.rider.util.Analytics;
import via.rider.util.BookingFlowUtils;
import via.rider.util.DateFormatter;
import via.rider.util.DialogUtils;
import via.rider.util.KeyboardUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.Optional;

public class MapActivity extends AddressSearchActivity implements ApiRetrofitClient, MapFragment.MapPreparationListener, ApiAvailableTask, RouteListener, MapScreenCallback {

    protected static final Logger log = Logger.create(MapActivity.class);

    protected interface ActionCallback {
        void onConfirm();

        void onNegative();
    }

    protected BottomButtonsController bottomButtonsController;
    protected PassengersBubble passengersBubble;
    protected RideMarkerPresenter passengersController;
    protected String currentAddress;
    @Nullable
    protected LatLng originLatLng;
    @Nullable
    protected LatLng destinationLatLng;
    protected String destinationAddress;
    protected String addressLine3;
    protected LatLng dropoffLatLng;
    protected LatLng pickupLatLng;

    protected PrebookedController rideController;
    protected BookingController bookingController;
    protected SuggestionsController pickupController;
    protected Integer feedbackRating;
    protected String feedbackResponseText;
    protected boolean bookingStarted = false;
    protected boolean destinationButtonsClickable = false;
    protected Long proposalId;
    MarkerType activeLocationType = MarkerType.PICKUP;
    private String originFavoriteLabel = "N/A";
    private String destinationFavoriteLabel = "N/A";
    protected ProposalType proposalType;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected UserHelpInfoRepository userHelpInfoRepository;
    public boolean wasHeartbeatSkipped = false;
    private AppsFlyerEventsRepository appsFlyerEventsRepository;
    private AnimationDrawable loadingAnimation;
    private TextView dropoffEtaText;
    private WalkingRouteManager batteryModeController;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    private ZoomTrackingRepository zoomTrackingRepository;
    boolean manualPickupSelected;
    boolean destinationFromGps;
    FeedbackDialog rideDialog;
    List<WhitelistedLocation> availableProducts;
    private ConfirmDialog2 boardingPassDialog;
    protected ManualSelectionDialog bottomSheetDialog;
    FeedbackOptionsDialog feedbackDialog;
    private RideStateController rideStateController;
    private MessageDialog noShowDialog;
    private String pendingMessage;
    private long lastUpdateTime;
    private Optional<RideOption> selectedRideOption = Optional.empty();
    private Optional<String> selectedRideOptionLabel = Optional.empty();
    private boolean pickupConfirmed = false;
    public boolean autoFollowEnabled = true;
    private String cancelReasonText = "Other";
    private boolean walkingRouteVisible = false;
    protected int heartbeatDelay = 30000;
    protected boolean etaAvailable = false;
    boolean dialogVisible = false;
    protected BookingParams bookingParams = new BookingParams();
    protected boolean dropoffChecked = false;
    protected boolean heartbeatRestarted = false;
    boolean ignoreOneHeartbeatResponse = false;
    private boolean wasRideStatusChanged = false;
    private boolean noShowReset = false;

    class ProposalResponseListener implements ResponseListener<HeartBeatResponse> {

        /**
         * Listeners are notified after handleHeartBeatResponse, so they see the change flag as
         * that call left it.
         */
        @Override
        public void onResponse(HeartBeatResponse response) {
            handleHeartBeatResponse(response);
            notifyRideUpdate(response, wasRideStatusChanged);
        }
    }

    class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError e) {
            log.debug("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();
            // This runs before any branch, so every error type leaves the flow without a dropoff.
            dropoffLocation = null;
            // Rethrowing dispatches on the runtime type of e. The AuthError and TException clauses
            // must stay ahead of the APIError clause, which takes every other error and requests
            // proposals again.
            try {
                throw e;
            } catch (AuthError ae) {
                AuthErrorHandler.handle(MapActivity.this, ae);
            } catch (TException te) {
                // A TException with an empty message shows no dialog and no trip state.
                if (!TextUtils.isEmpty(te.getMessage())) {
                    showTripStateIfNeeded();
                    showErrorDialog(te, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError catchAllError) {
                MapActivity.this.getProposals(null, null);
            }
        } // onErrorResponse()
    }

    protected void logMParticleEvent(String eventName, Map<String, String> m) {
        LinkedHashMap<String, String> eventInfo = new LinkedHashMap<>();
        // Without both pickup and dropoff, no event is logged at all.
        if (pickupLatLng == null || dropoffLatLng == null) {
            return;
        }
        eventInfo.put("origin_lat", String.valueOf(pickupLatLng.latitude));
        eventInfo.put("origin_long", String.valueOf(pickupLatLng.longitude));
        eventInfo.put("destination_lat", String.valueOf(dropoffLatLng.latitude));
        eventInfo.put("destination_long", String.valueOf(dropoffLatLng.longitude));
        eventInfo.put("n_passengers", String.valueOf(passengersController.getPassengersCount2()));
        eventInfo.put("city_id", String.valueOf(getCityId()));
        eventInfo.put("is_generated_by_deeplink", String.valueOf(proposalDeeplink != null));
        if (proposalDeeplink != null) {
            eventInfo.put("referrer", proposalDeeplink.h());
            eventInfo.put("quote_price_in_cents", String.valueOf(proposalDeeplink.g()));
            eventInfo.put("quote_eta_in_minutes", String.valueOf(proposalDeeplink.c()));
        }
        if (rideSupplier != null) {
            eventInfo.put("ride_supplier", rideSupplier.toString());
        }

        // The first matching rule wins. A manual-whitelist origin zone beats a manual-whitelist
        // destination zone. "In city" means the dropoff lies inside the origin zone polygon,
        // tested with rhumb lines because geodesic is false. The result is stored in
        // cancelReasonText and stays there after this call.
        Zone origin = getZoneForLocation(pickupLatLng);
        Zone destination = getZoneForLocation(dropoffLatLng);
        if (origin != null && origin.isManualWhitelistSelection()) {
            cancelReasonText = "From airport";
        } else if (destination != null && destination.isManualWhitelistSelection()) {
            cancelReasonText = "To airport";
        } else if (origin != null && PolyUtil.containsLocation(dropoffLatLng, origin.getGoogleTypLatLngList(), false)) {
            cancelReasonText = "In city";
        } else {
            cancelReasonText = "Other";
        }

        if (cancelReasonText != null) {
            eventInfo.put("request_type", cancelReasonText);
        } else {
            eventInfo.put("request_type", "N/A");
        }

        eventInfo.put("origin_favorite_label", originFavoriteLabel);
        eventInfo.put("destination_favorite_label", destinationFavoriteLabel);

        AccountResponse2 riderInfoResponse = ViaRiderApplication.getInstance().getSettingsManager().getAccount();
        if (riderInfoResponse != null) {
            eventInfo.put("credit_remaining", String.valueOf(riderInfoResponse.getRiderAccount().getAccountBalance().getBalanceRideCredit()));
        }

        // The timing, proposal_id and proposal_type attributes are added only for "BookRide". A
        // null proposalId is written as the text "null", and proposal types other than the two
        // below add no proposal_type key.
        if ("BookRide".equals(eventName)) {
            String time = EventTimer.getInstance().getElapsedTimeText("BookRide");
            if (time != null) {
                eventInfo.put("time to book a ride", time);
            }
            eventInfo.put("proposal_id", String.valueOf(proposalId));
            if (proposalType != null) {
                if (proposalType == ProposalType.IMMEDIATE) {
                    eventInfo.put("proposal_type", "immediate");
                } else if (proposalType == ProposalType.PENDING) {
                    eventInfo.put("proposal_type", "pending");
                }
            }
            log.debug("BOOK_EVENT, id = " + proposalId + "; type = " + proposalType + "; time = " + EventTimer.getInstance().getElapsedTime("BookRide"));
        }
        log.debug("CHECK_MPARTICLE, property = " + eventName + "; eventInfo = " + eventInfo);

        // The caller's entries are added last, so any key they share with the built-in attributes
        // overrides it.
        if (m != null && !m.isEmpty()) {
            eventInfo.putAll(m);
        }

        Analytics.logEventWithAttributes(
                eventName,
                MParticle.EventType.Transaction,
                eventInfo
        );
    }

    protected void showLocationSelection(LocationType type, List<WhitelistedLocation> locations) {
        LatLng tabCenter = getMapFragment().getCameraTarget();
        // The pin marker position is preferred. The camera target is used when there is no pin.
        LatLng coordinates = getMapFragment() != null && getMapFragment().getPinMarker() != null
                ? getMapFragment().getPinMarker().getPosition() : tabCenter;
        Zone currentLocation = getZoneForLocation(coordinates);
        log.debug("1CLICK_STEP2, Try to set " + type.name() + ", openManualSelectionDialog");
        boolean selectionHandled = false;
        // Selection goes ahead only while the activity is alive, the list is not empty and the pin
        // or camera point falls inside a known zone.
        if (!isFinishing() && locations != null && !locations.isEmpty() && currentLocation != null) {
            // Several locations open the picker dialog. A single location is applied directly with
            // no dialog.
            if (locations.size() > 1) {
                bottomSheetDialog = ManualSelectionDialog.create(this, locations, type, currentLocation, new ManualSelectionListener(this, currentLocation, type));
                bottomSheetDialog.setCanceledOnTouchOutside(true);
                if (!isFinishing()) {
                    bottomSheetDialog.show();
                }
                selectionHandled = true;
            } else if (locations.size() != 1) {
                log.debug("BOOK_FLOW, Enable top view clicks 22");
            } else {
                WhitelistedLocation location = locations.get(0);
                if (location != null && location.getLatlng() != null) {
                    if (type.equals(LocationType.PICKUP)) {
                        setPickupFromManualSelection(location, currentLocation);
                    } else {
                        setDropoffFromManualSelection(location, currentLocation);
                    }
                }
                selectionHandled = true;
            }
        } else {
            log.debug("BOOK_FLOW, Enable top view clicks 16");
        }
        // When no selection path took over, views are re-enabled and progress is hidden so the
        // screen is not left blocked.
        if (!selectionHandled) {
            enableViewsAfterPickupDropoffSet();
            hideProgressLayout2();
        }
    }

    private void setDropoffFromManualSelection(WhitelistedLocation item, Zone location) {
        // Dropoff and destination are set to the same whitelisted point. The address joins the
        // zone and item labels, for example "Zone A, Gate 3".
        dropoffLatLng = new LatLng(item.getLatlng().getLat(), item.getLatlng().getLng());
        destinationLatLng = new LatLng(item.getLatlng().getLat(), item.getLatlng().getLng());
        addressLine3 = location.getLabel();
        destinationAddress = location.getLabel() + ", " + item.getLabel();
        log.debug("GEOCODER_CHECK, mDestinationAddress = " + destinationAddress);
        getPickupDropoffController().setDropoffAddress(destinationAddress);
        destinationFromGps = true;
        getAddressBar().setSelectedAddressType(AddressType.DROPOFF);
        setDropOff2(true, new AddressEntity2(), "setDropoffFromManualSelection");
    }

    public void resetPickupLocation(boolean skipPickupReset, boolean isMapClicked) {
        BookingFlowUtils.reset();
        manualPickupSelected = false;
        destinationFromGps = false;
        if (getMapFragment() != null) {
            getMapFragment().clearRoutes();
        }
        resetPinImage();
        this.bottomButtonsController.reset();
        clearDropoffMarker();
        setPinVisible(true);
        getBottomButtonsController().setVisible(true);
        getBottomButtonsController().setButtonState(BottomButtonsController.ButtonState.PICKUP);

        bookingController.updateState(isRideInProgress(), true, false);

        log.debug("BOOK_FLOW, PICKUP_SET");
        log.debug("PADDING, reset map padding in pickup");
        setMapBottomPadding(0);
        resetBookingViews();
        removeVanMarkers2();
        bookingParams.setStartTime(System.currentTimeMillis());
        bookingParams.setSource("map pin");
        destinationFavoriteLabel = "N/A";
        // Integer.MIN_VALUE sits below any real minute count.
        this.lastEtaMinutes = Integer.MIN_VALUE;
        log.debug("BOOK_FLOW, cancel timer 2");

        rideController.cancelTimer();
        rideState = RideState.NONE;

        this.resetMapGestureListener();

        if (getMapFragment() != null) {
            getMapFragment().clearMarkers();
            setActiveLocationType(MarkerType.PICKUP);
            refreshWalkingMap();
            getMapFragment().setPinAddressType(AddressType.PICKUP);
            getMapFragment().showPin();
        }
        getPickupDropoffController().reset();

        getBottomButtonsController().setButtonState(BottomButtonsController.ButtonState.PICKUP);

        getBottomButtonsController().setEnabled(true);
        getPickupDropoffController().setAddressType(AddressType.PICKUP);
        getPickupDropoffController().setTitle(viavan.rider.R.string.set_pickup_location_title);
        getPickupDropoffController().setDropoffVisibility(View.GONE);
        getPickupDropoffController().setDropoffAddress("");

        this.autoFollowEnabled = false;

        log.debug("1CLICK_STEP2, Hide dropoff suggestions list: Reset pickup");

        this.pickupController.hideSuggestions();
        this.passengersController.setBookedViewVisibility(View.GONE);
        this.passengersController.setSummaryVisibility(View.GONE);
        this.passengersController.setSelectorVisibility(View.VISIBLE);
        this.passengersController.setCounterVisibility(View.VISIBLE);
        getPickupDropoffController().setPickupState(PickupDropoffPresenter.PickupState.PICKUP_NOT_SET);
        this.originFavoriteLabel = "N/A";

        setMapBottomPadding(0);

        // With a known origin, the pickup is reset in place, and the camera moves to it at zoom 17
        // only for a map click. Otherwise the user location is looked up first.
        if (originLatLng != null) {
            if (isMapClicked) {
                moveCamera(originLatLng, true, 17);
            }
            setPickupPosition((LatLng) null, "resetPickup");
        } else {
            this.findUserLocation();
            if (isMapClicked) {
                moveCameraToUserLocation(true, 17);
            }
        }

        // skipPickupReset keeps the ride controller state and the current button text.
        if (!skipPickupReset) {
            rideController.reset();
            if (getBottomButtonsController() != null) {
                getBottomButtonsController().setButtonText(getString(BottomButtonType.VIA_PROPOSAL.getTextRes()));
            }
        }

        log.debug("BOOK_FLOW, Enable top view clicks 24");
        enableViewsAfterPickupDropoffSet();

        proposalDeeplink = null;

        // The heartbeat is restarted only after the ride state, labels and deeplink have all been
        // reset.
        log.debug("resetPickup - calling restartHeartBeat()");
        restartHeartBeat2();
        showLoadingState();
    } // resetPickupLocation()

    protected Location createLocation(@NonNull LatLng coordinates, String label, boolean whitelisted) {
        if (coordinates != null) {
            return new Location(new CoordinatePair(coordinates.latitude, coordinates.longitude), null, label, whitelisted);
        } else {
            return null;
        }
    }

    /**
     * A delay equal to the current one is a no-op, so repeated heartbeats asking for the same rate
     * do not restart the heartbeat. Values are milliseconds, so 10000 is 10 seconds.
     */
    private void changeHeartbeatDelay(final int newHeartbeatDelay, String changeReason) {
        log.debug("changeHeartBeatDelay() newHeartbeatDelay=" + newHeartbeatDelay + " changeReason=" + changeReason);
        if (this.heartbeatDelay != newHeartbeatDelay) {
            this.heartbeatDelay = newHeartbeatDelay;
            this.restartHeartBeat2();
        }
    }

    private void updateBoardingPass(HeartBeatResponse response, RideDetails details) {
        if (response.getBoardingPass() != null) {
            boolean boardingPassCreated = false;
            if (boardingPassDialog == null) {
                boardingPassDialog = new ConfirmDialog2(this);
                boardingPassCreated = true;
            }
            if (details.getRideInfo() != null) {
                boardingPassDialog.setBoardingPass(response.getBoardingPass(), details.getRideInfo().getVanInfo());
            }
            // A null popUpDisplay counts as false. The pass content is still refreshed above
            // before this early return.
            if (response.getBoardingPass().popUpDisplay() == null || !response.getBoardingPass().popUpDisplay()) {
                return;
            }
            // Only a freshly created dialog or one not currently displayed is shown, so repeated
            // heartbeats do not reopen a visible boarding pass.
            if (boardingPassCreated || !boardingPassDialog.isDisplayed()) {
                boardingPassDialog.setAutoDismiss(true);
                boardingPassDialog.display(true);
            }
        } else {
            // When a response has no boarding pass, the dialog reference is dropped, and the next
            // pass builds a new dialog.
            boardingPassDialog = null;
        }
    }

    private void onRideStatusAccepted(RideDetails details, RideAcceptInfo acceptInfo, boolean ignoreRideETA, boolean hasBooked) {
        log.debug("HB_RIDE_STATUS, onRideStatusAccepted, mWasRideStatusChanged = " + wasRideStatusChanged);
        final long hbTime = RideApi.getInstance().getLastHeartbeatTime();
        log.debug("PassengerCountChangeUpdate, onRideStatusAccepted: hbTime = " + hbTime + ", updateTime = " + lastUpdateTime);
        // The passenger count counts as updated only when the last heartbeat is newer than
        // lastUpdateTime.
        getAcceptedProposalController().setPassengerCountUpdated(hbTime > lastUpdateTime);

        // The new-ride reset runs in two cases: on a status change that is not being ignored, or
        // on an unchanged status when an earlier accepted response was skipped.
        if ((wasRideStatusChanged && !ignoreOneHeartbeatResponse) || (!wasRideStatusChanged && wasHeartbeatSkipped)) {
            log.debug("HB_RIDE_STATUS, onRideStatusAccepted: mIgnoreOneHeartbeatResponse = " + ignoreOneHeartbeatResponse + ", mWasHeartbeatSkiped = " + wasHeartbeatSkipped);
            wasHeartbeatSkipped = false;
            bookingStarted = true;
            proposalId = null;
            resetForNewRide();
            hideProgressLayout2();
            showBatteryEfficientPrompt();
        }

        // update HB according to the battery efficient mode and whether the van is far away or close
        if (!FetchRecommendationsCallback.getInstance().isBatteryEfficientModeOn()) {
            if (this.heartbeatDelay != 10000) {
                changeHeartbeatDelay(10000, "Ride Accepted");
            }
        } else {
            try {
                // Despite the name, this is milliseconds until pickup. getInternalEta() is
                // multiplied by 1000, so it is treated as epoch seconds. Example: an ETA of
                // 1,700,000,120 s at a current time of 1,700,000,000,000 ms gives 120,000 ms.
                long vanDistance = details.getRideInfo().getPickup().getInternalEta() * 1000L - System.currentTimeMillis();

                if (vanDistance > FetchRecommendationsCallback.HeartbeatDelay.WFR_VAN_CLOSE.getDelay() && this.heartbeatDelay != FetchRecommendationsCallback.HeartbeatDelay.WFR_VAN_FAR.getDelay()) {
                    changeHeartbeatDelay(FetchRecommendationsCallback.HeartbeatDelay.WFR_VAN_FAR.getDelay(), "Ride Accepted - Battery Efficient - van far");
                } else if (vanDistance <= FetchRecommendationsCallback.HeartbeatDelay.WFR_VAN_FAR.getDelay() && this.heartbeatDelay != FetchRecommendationsCallback.HeartbeatDelay.WFR_VAN_CLOSE.getDelay()) {
                    changeHeartbeatDelay(FetchRecommendationsCallback.HeartbeatDelay.WFR_VAN_CLOSE.getDelay(), "Ride Accepted - Battery Efficient - van close");
                }
            } catch (NullPointerException e) {
                changeHeartbeatDelay(10000, "Ride Accepted - battery efficient mode - NullPointerException: " + e.getMessage());
            }
        }

        setMapGesturesEnabled(true);
        // When this response is ignored, wasHeartbeatSkipped is set so that the next accepted
        // response runs the reset branch above even if the ride status did not change. That flag
        // is cleared again inside that branch.
        if (!ignoreOneHeartbeatResponse) {
            log.debug("HB_RIDE_STATUS, !SKIP onRideStatusAccepted");
            showAcceptedRide(details, acceptInfo, ignoreRideETA, hasBooked);
        } else {
            log.debug("HB_RIDE_STATUS, SKIP onRideStatusAccepted");
            wasHeartbeatSkipped = true;
        }
    }

    private void onRideStatusBoarded(RideDetails details, RideStatusInfo statusInfo) {
        log.debug("HB_RIDE_STATUS, onRideStatusBoarded, mWasRideStatusChanged = " + wasRideStatusChanged);
        // The dropoff ETA is shown only when positive. Otherwise etaAvailable is cleared.
        if (dropoffEtaText != null) {
            Double eta = details.getRideInfo().getDropoff().getEtaTime();
            if (eta != null && eta > 0.0) {
                String time = DateFormatter.formatEta(eta);
                dropoffEtaText.setText(time);
                etaAvailable = true;
                log.debug("onRideStatusBoarded, time = " + time);
            } else {
                etaAvailable = false;
            }
            updateWalkingRoute();
        }

        dismissDialog();
        setMapGesturesEnabled(false);

        // The one-time boarding setup runs only on the heartbeat where the status changed. The
        // heartbeat rate and map updates below run on every boarded heartbeat.
        if (wasRideStatusChanged) {
            Analytics.trackLocation("AldabexSDK: rider boarded, report location", appConfig.isFortedSdkEnabled());
            rideState = RideState.ACCEPTED_RIDE;
            proposalId = null;
            bookingStarted = true;
            getBottomButtonsController().setBookingState(BookingState.BOOKED);
            getBottomButtonsController().setButtonState(BottomButtonsController.ButtonState.NO_BUTTON);
            updateRideSupplier(rideSupplier);
            //appsflyer: rider boards
            if (!appsFlyerEventsRepository.isAccepted()) {
                appsFlyerEventsRepository.setAccepted(true);
            }
            pickupController.onRideBoarded();
            cancelReverseGeocoding();
            stopLocationUpdates();
            hideAllLayouts(!etaAvailable);
            dialogVisible = false;
            enableBatteryMode();
            if (getMapFragment() != null) {
                getMapFragment().onRideBoarded();
            }

            setupMap();

            Analytics.logEventWithAttributes(
                    "In Ride Screen Opened",
                    MParticle.EventType.Other,
                    new LiveSupportParams(this, details, statusInfo)
            );

            showBatteryEfficientPrompt();
        }
        // change heartbeat rate to 10 seconds after the ride has started
        if (!FetchRecommendationsCallback.getInstance().isBatteryEfficientModeOn()) {
            if (this.heartbeatDelay != 10000) {
                changeHeartbeatDelay(10000, "Ride Boarded");
            }
        } else {
            if (this.heartbeatDelay != FetchRecommendationsCallback.HeartbeatDelay.BOARDED.getDelay()) {
                changeHeartbeatDelay(FetchRecommendationsCallback.HeartbeatDelay.BOARDED.getDelay(), "Ride Boarded - battery efficient");
            }
        }

        if (getMapFragment() != null) {
            LatLng dropoffPosition;
            // Prefer the dropoff sent with the ride info, and fall back to the locally chosen
            // dropoffLatLng.
            RideLocation dropoff = details.getRideInfo().getDropoff().getLocation();
            if (dropoff != null && dropoff.getLatlng() != null)
                dropoffPosition = new LatLng(dropoff.getLatlng().getLat(), dropoff.getLatlng().getLng());
            else
                dropoffPosition = dropoffLatLng;
            log.debug("BOARDED: dropoffPosition = " + dropoffPosition);

            if (dropoffPosition != null) {
                getMapFragment().setDropoffPosition(dropoffPosition);
                updateWalkingRoute();
                changeMapPaddingsInRide(null);
            }
            // fetch walking directions from the dropoff to the destination
            if (getMapFragment().getWalkingRouteDrawer().isEnabledFor(dropoffLatLng) && batteryModeController.getDirectionsFetcher().isEnabled()) {
                if (this.dropoffLatLng != null && this.destinationLatLng != null) {
                    batteryModeController.getDirectionsFetcher().fetch(this, new WalkingLocation(this.dropoffLatLng, this.destinationLatLng));
                } else {
                    log.warning("Could not fetch dropoff walking directions, dropoff=" + this.dropoffLatLng + ", destination=" + this.destinationLatLng);
                }
            }
        }
        enableBatteryMode();
    } // onRideStatusBoarded()

    private void onRideStatusNoShow(RideDetails details)
    {
        log.debug("HB_RIDE_STATUS, onRideStatusNoShow, mWasRideStatusChanged = " + wasRideStatusChanged);
        if (wasRideStatusChanged) {
            rideState = RideState.NONE;
            proposalId = null;
            bookingStarted = false;
            activeLocationType = MarkerType.PICKUP;
            getBottomButtonsController().setButtonState(BottomButtonsController.ButtonState.PICKUP);
            refreshWalkingMap();
            this.resetPinImage();
            appsFlyerEventsRepository.drop();
            clearMapMarkers();
            this.resetMapGestureListener();
            clearRepositories();
            setMapBottomPadding(0);

            // With no no-show message, the reset happens at once. Otherwise it waits until the
            // dialog button is pressed.
            if (TextUtils.isEmpty(details.getNoShowMessage())) {
                resetAfterNoShow();
            } else {
                // This avoids stacking a second no-show dialog while one from an earlier heartbeat
                // is still showing.
                if (noShowDialog == null || !noShowDialog.isShowing()) {
                    noShowDialog = DialogUtils.showMessageDialog(this, details.getNoShowMessage(), (dialogInterface, which) -> resetAfterNoShow());
                }
            }
        }

        // Any open dialog is dismissed on every no-show heartbeat, not only on the status change.
        dismissDialog();
    }

    /**
     * Each receiver is null-checked on its own, so a missing one does not stop the others from
     * getting the heartbeat.
     */
    private void notifyRideUpdate(HeartBeatResponse response, boolean rideChanged) {
        if (getRideInfoPresenter() != null) {
            getRideInfoPresenter().onHeartBeat(response, rideChanged);
        }

        if (getMapFragment() != null) {
            getMapFragment().onHeartBeat(response, rideChanged);
        }

        if (getMapController() != null) {
            getMapController().onHeartBeat(response, rideChanged);
        }
    }

    /**
     * This returns null when there is no ride to rate. The driver and van ids are null when
     * details or ride info are missing.
     */
    protected RideFeedbackParcel buildFeedbackParcel(HeartBeatResponse response) {
        if (response == null || response.getFeedbackRide() == null) {
            return null;
        }

        RideDetails details = response.getCurrentRideDetails();
        return new RideFeedbackParcel(
                response.getFeedbackRide(),
                details != null && details.getRideInfo() != null ? details.getRideInfo().getDriverId() : null,
                details != null && details.getRideInfo() != null ? details.getRideInfo().getVanId() : null,
                details != null ? details.getEndRideFeedbackMessage() : null,
                response.getRideSupplier()
        );
    }

    @Override
    public void onAddressResolved(String fullAddress) {
        /** update the pickup / dropoff label ONLY when needed **/
        currentAddress = fullAddress;
        if (getPickupDropoffController() == null) {
            return;
        }
        switch (activeLocationType) {
            case PICKUP:
                getPickupDropoffController().setPickupAddress(fullAddress);
                break;

            // The dropoff label changes only while the dropoff row is shown. Other marker types
            // are ignored.
            case DROPOFF:
                if (getPickupDropoffController().isDropoffShown()) {
                    getPickupDropoffController().setDropoffAddress(fullAddress);
                }
                break;
            default:
        }
    }

    private void postRideEvent(long vanId, String driverId) {
        requestCurrentLocation(new LocationReportCallback(this, vanId, driverId));
    }

    public void openSupportCenter(View source, String refID, boolean requireConnection) {
        ResultCallback<Boolean> callback = result -> {
            if (result) {
                openActivity(SupportCenterActivity.createIntent(this, refID));
            }
        };

        // Without requireConnection, the support center opens with no network check.
        if (requireConnection) {
            ensureConnected(callback, source);
        } else {
            callback.onResult(true);
        }
    }

    private void ensureConnected(@NonNull ResultCallback<Boolean> callback, View source) {
        // The source view stays unclickable while the no-connection dialog is up, which blocks
        // repeated taps. It is re-enabled when the dialog button is pressed, and the callback then
        // gets false.
        if (!NetworkUtils.isNetworkConnected(MapActivity.this)) {
            if (source != null) {
                source.setClickable(false);
            }
            DialogUtils.showNoConnectionDialog(this, (dlg, which) -> {
                if (source != null) {
                    source.setClickable(true);
                }
                callback.onResult(false);
            });
        } else {
            callback.onResult(true);
        }
    }

    private void onRideFeedbackResult(long time, FeedbackOptions options, boolean showingRate) {
        if (isDialogShowing() && !rideDialog.isDismissing()) {
            rideDialog.close();
        }
        KeyboardUtils.hideKeyboard(this);
        onDropoffCheck();
        // The second operand makes this read as (dialog showing) || finishing. Either condition
        // keeps a second options dialog from being created.
        if (feedbackDialog != null && feedbackDialog.isShowing() || isFinishing()) {
            trackFailure(new FailureInvestigation(MapActivity.class, "onRideFeedbackResult::mSuggestionDialog.isShowing"));
        }
        else if (options != null && options.getOptions() != null && feedbackRating != null && feedbackRating != 0) {
            feedbackDialog = new FeedbackOptionsDialog(this, options, new FeedbackOptionsListener(this, time));
            feedbackDialog.setCancelable(false);
            new Handler().postDelayed(new ShowMapDialogRunnable(this), 200L);
        } else if (!showingRate) {
            log.info("Ride feedback message = " + feedbackResponseText);
            trackFailure(new FailureInvestigation(MapActivity.class, "onRideFeedbackResult::!showingRate"));
        }
        // The rating is cleared on every path. A later call without a new rating therefore cannot
        // open the options dialog again.
        feedbackRating = 0;
    }

}
