package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.transition.TransitionManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mparticle.MParticle;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.analytics.EventTracker;
import via.rider.events.navigation.LiveSupportCallPopupConfirmEvent;
import via.rider.components.DrawerToggleView;
import via.rider.components.GenericDialog;
import via.rider.components.InRideLocationButton;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.PassengersBubble;
import via.rider.controllers.BookingController;
import via.rider.controllers.BottomButtonsController;
import via.rider.controllers.MapModeController;
import via.rider.controllers.PassengersController;
import via.rider.controllers.PickupDropoffController;
import via.rider.controllers.RideController;
import via.rider.controllers.SuggestionsController;
import via.rider.controllers.map.CameraListener;
import via.rider.dialog.ConfirmDialog;
import via.rider.dialog.ExpiredDialog;
import via.rider.dialog.MapDialog;
import via.rider.dialog.PermissionPopupDialog;
import via.rider.dialog.ViaDialog;
import via.rider.eventbus.event.RideMode;
import via.rider.fragments.menu.MenuListener;
import via.rider.frontend.entity.location.Route;
import via.rider.frontend.entity.location.ViaLocation;
import via.rider.frontend.entity.ride.Popup;
import via.rider.frontend.entity.ride.PopupAction;
import via.rider.frontend.entity.ride.PopupActionType;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.ServiceType;
import via.rider.frontend.entity.wav.WavConfiguration;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.listeners.ErrorListener;
import via.rider.frontend.listeners.ResponseListener;
import via.rider.frontend.response.BookPrescheduledRideResponse;
import via.rider.frontend.response.BookRideResponse;
import via.rider.frontend.response.GetProposalResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.interfaces.AddressResultCallback;
import via.rider.interfaces.DropoffListener;
import via.rider.interfaces.MapStateListener;
import via.rider.interfaces.ResultCallback;
import via.rider.interfaces.RideFlowListener;
import via.rider.interfaces.maps.MapEventsListener;
import via.rider.managers.AppModeManager;
import via.rider.model.AddressType;
import via.rider.model.BookingParams;
import via.rider.model.CallerInfo;
import via.rider.model.ProposalDeeplink;
import via.rider.model.RideState;
import via.rider.model.SelectionMode;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.AnalyticsLogger;
import via.rider.util.DialogUtils;
import via.rider.util.FeedbackUtils;
import via.rider.util.NetworkUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.SafeGetter;
import via.rider.util.ViaLogger;
import via.rider.util.geocoding.GeocodeRequest;
import via.rider.util.geocoding.listeners.AddressCallback;

public class MapActivity extends AddressSearchActivity implements MapStateListener, MenuListener, RideFlowListener, MapEventsListener, DropoffListener {
    protected static final ViaLogger log = ViaLogger.getLogger(MapActivity.class);
    protected PassengersBubble passengersBubble;
    private ConfirmDialog confirmDialog2;
    protected GenericDialog genericDialog;
    protected Long proposalId;
    protected List<View> overlayViews;

    private CameraListener cameraListener;

    private LatLng dropoffStartLatLng;
    private LatLng dropoffEndLatLng;
    private AddressCallback addressCallback = new MapAddressCallback(this);
    private ZoomTrackingRepository zoomTrackingRepository;

    protected View contentView;
    protected View bottomOverlayView;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected BottomButtonsController bottomButtonsController;
    protected RideProposalRepository rideProposalRepository;
    protected InRideLocationButton inRideLocationButton;
    private AnimationDrawable loadingAnimation;
    boolean destinationFromGps;
    @Nullable
    protected LatLng originLatLng;
    protected String pickupAddress;
    protected LatLng pickupLatLng;
    protected LatLng dropoffLatLng;
    protected ViaLocation pickupLocation;
    protected SuggestionsController pickupController;
    protected PassengersController passengersController;
    protected RideController rideController;
    protected BookingController bookingController;

    private MapModeController mapListener;
    private MapDialog mapDialog;
    protected ViaDrawerLayout drawerLayout;
    protected DrawerToggleView drawerToggle;
    private PermissionHelper permissionHelper = new PermissionHelper();
    private ExpiredDialog expiredDialog;
    private boolean bookingInProgress2 = false;
    protected boolean clicksEnabled = false;
    protected boolean bookingStarted = false;
    protected boolean destinationButtonsClickable = false;
    SelectionMode activeLocationType = SelectionMode.PICKUP;
    protected boolean addPickupAddress = true;
    protected boolean addDropoffAddress = true;
    private String etaLabel = "N/A";
    private boolean heartbeatStarted = false;
    volatile boolean heartbeatPending = false;
    protected boolean cancelProposalShown = false;
    protected boolean requestPending = false;
    protected boolean etaAvailable = false;
    protected int passengerCount = 0;
    protected boolean destroyed = false;
    protected Route activeRoute = null;
    protected interface ActionCallback {

        void onConfirm();

        void onNegative();
    }
    class ApiErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            try {
                // Rethrowing sorts the error by subtype. Auth errors go to the auth handler and
                // every other APIError shows a dialog.
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handle(MapActivity.this,
                    authError);
            } catch (APIError apiError) {
                showApiError(apiError, new ApiErrorDialogListener(this));
            }
        }
    }
    class RideFeedbackResponseListener implements ResponseListener<RideFeedbackDetailsResponse> {
        @Override
        public void onResponse(RideFeedbackDetailsResponse rideFeedbackResponse) {
            // Dismissed only while the activity is not finishing.
            if (!isFinishing() && feedbackDialog != null && feedbackDialog.isShowing()) {
                feedbackDialog.dismiss();
            }
            // Feedback text is shown when present; otherwise session data is reloaded.
            if (rideFeedbackResponse.getFeedbackText() != null && !TextUtils.isEmpty(rideFeedbackResponse.getFeedbackText())) {
                DialogUtils.showMessageDialog(MapActivity.this,
                    rideFeedbackResponse.getFeedbackText(), new FeedbackDialogListener(this));
            } else {
                loadSessionData(new CallerInfo(RideFeedbackResponseListener.class, "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }
    class ProposalResponseListener implements ResponseListener<GetProposalResponse>  {
        @Override
        public void onResponse(GetProposalResponse response) {
            // The proposal is recorded before it is displayed.
            onProposalReceived(response);
            showProposal(response, proposalRequestParams);
        }
    }

    private class BookPrescheduledRideListener implements ResponseListener<BookPrescheduledRideResponse> {

        @Override
        public void onResponse(BookPrescheduledRideResponse bookPrescheduledRideResponse) {
            log.debug("OnBookPrescheduledRideResponseListener.onResponse()");
            // A null response, a missing pickup/dropoff controller or no current proposal is all
            // routed to the prescheduled error path, using an empty APIError.
            if (bookPrescheduledRideResponse == null || getPickupDropoffController() == null || rideController.getProposal() == null) {
                new PrescheduleErrorListener().onErrorResponse(new APIError());
            } else {
                // Adapts the prescheduled response into a BookRideResponse so both kinds of
                // booking finish on the same success path. The currency is always the US code,
                // "USD", whatever the ride's locale. The fields this response lacks are passed as
                // null or 0.
                new BookRideResponseListener().onResponse(new BookRideResponse(
                    bookPrescheduledRideResponse.getUUID(),
                    bookPrescheduledRideResponse.getProposal(),
                    null,
                    null,
                    bookPrescheduledRideResponse.getPricingMessage(),
                    Currency.getInstance(Locale.US).getCurrencyCode(),
                    0,
                    null,
                    null
                ));
            }
        }
    }

    class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            log.debug("BOOK_FLOW, Enable top view clicks 19");
            // Views are re-enabled and the dropoff cleared before the error is sorted, so every
            // branch below starts from the same state.
            enableViewsAfterPickupDropoffSet();
            dropoffLocation = null;
            try {
                // Rethrowing sorts the error by subtype: auth errors first, then TException, and
                // any other APIError last. A TException with an empty message shows nothing and
                // leaves booking progress untouched.
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handle(MapActivity.this,
                    authError);
            } catch (TException tException) {
                if (!TextUtils.isEmpty(tException.getMessage())) {
                    cancelBookingProgress();
                    showApiError((Throwable) tException,
                        (DialogInterface.OnClickListener) null);
                }
            } catch (APIError apiError) {
                showConfirmDialog(null,
                    null);
            }
        }
    }
    private String bookingEtaHeader;

    protected BookingParams bookingParams = new BookingParams();

    private boolean heartbeatEnabled = true;

    private boolean navigationPending = false;

    protected Integer originPolygonId;

    protected Integer destinationPolygonId;

    private Runnable heartbeatRunnable = new HeartbeatRunnable(this);

    /**
     * The old flag is logged before it is overwritten. Switching from disabled to enabled stops
     * the running heartbeat first. The runnable is started directly only on the first call,
     * because heartbeatStarted guards it.
     */
    private void updateRidingHeartbeat(boolean enabled) {
        log.debug("mIsEnabledRidingHeartbeat = " + heartbeatEnabled);
        if (!heartbeatEnabled && enabled) {
            stopHeartbeat();
        }
        heartbeatEnabled = enabled;
        if (!heartbeatStarted) {
            log.debug("startHeartBeat()");
            heartbeatRunnable.run();
            heartbeatStarted = true;
        }
    }

    private void requestCameraPermission(@NonNull ResultCallback<Boolean> callback) {
        if (!PermissionHelper.hasPermissions(this,
            PermissionHelper.CAMERA_PERMISSIONS)) {
            AnalyticsLogger.logEvent("camera_permission_impression", MParticle.EventType.Other, new CameraPermissionEventData(this));
            // Shows the rationale popup before any system request. Its actions are Dismiss and
            // Continue, in that order. The dialog listener passes the result on to callback.
            new PermissionPopupDialog(this,
                ViaDialog.DialogType.QR_CODE_PERMISSION,
                new Popup(123L,
                    getString(viavan.rider.R.string.qr_scan_permission_message),
                    Arrays.asList(new PopupAction(getString(viavan.rider.R.string.dismiss),
                        PopupActionType.DISMISS,
                        null), new PopupAction(getString(viavan.rider.R.string.continue_btn),
                        PopupActionType.OPEN_CAMERA_PERMISSION,
                        null)),
                    null,
                    getString(viavan.rider.R.string.qr_scan_permission_title),
                    true),
                new CameraPermissionDialogListener(this,
                    callback)).show();
        } else {
            // With the permission already held, the callback gets true at once and no popup
            // appears.
            callback.onResult(true);
        }
    }

    private double getRideCostAsDouble(RideStatus rideStatus) {
        // Costs above zero are treated as cents and divided by 100, so 1250 becomes 12.5. Zero and
        // negative values are returned unchanged, without dividing.
        return BigDecimal.valueOf(rideStatus.getRideCost() > 0 ? ((double) rideStatus.getRideCost()) / 100 : rideStatus.getRideCost()).doubleValue();
    }
    private void setProposalClicksEnabled(boolean enabled) {
        log.debug("CHECK_PRICING_BREAKDOWN, enableProposalClicks = " + enabled);
        if (rideController != null) {
            rideController.setProposalClicksEnabled(enabled);
        }
        if (getBottomButtonsController() != null) {
            getBottomButtonsController().setProposalClicksEnabled(enabled);
        }
    }
    public void setProfilePaymentViewEnabled(boolean enabled) {
        log.debug("PROFILES, enableProfilePaymentView = " + enabled);
        bookingController.setProfilePaymentViewEnabled(enabled);
    }
    /**
     * Returns the screen to dropoff selection. It clears the route and markers, resets buttons,
     * padding and timers, restores the pickup address and restarts the heartbeat.
     */
    protected void resetDropOff2(boolean animate) {
        if (getPickupDropoffPresenter() != null) {
            getPickupDropoffPresenter().clearRoute();
            getPickupDropoffPresenter().clearWalkingPaths();
            getPickupDropoffPresenter().clearEtaMarker();
            getPickupDropoffPresenter().hideProposalMarkers();
            getPickupDropoffPresenter().hideDropoffMarker();
        }

        destinationFromGps = false;
        setMapGesturesEnabled(true);

        clearBookingInProgress();

        log.debug("PADDING, reset map padding in dropoff");

        destinationButtonsClickable = false;
        setMapPaddings(0);
        resetMapState();

        bottomButtonsController.reset();
        log.debug("BOOK_FLOW, resetDropOff, prev button type = " + getBottomButtonsController().getPreviousButtonType());
        log.debug("BOOK_FLOW, cancel timer 3");
        rideController.cancelTimer();
        log.debug("1CLICK_STEP2, Show dropoff suggestions, reset dropoff");
        pickupController.showDropoffSuggestions(getPickupDropoffPresenter().getMap(), pickupLocation,
            getPickupDropoffPresenter().getZoom(), lng -> getPickupDropoffPresenter().moveCameraTo(lng));

        rideState = RideState.NONE;

        showRideInfoLayout();

        getBottomButtonsController().setButtonType(BottomButtonsController.ButtonType.DROPOFF);

        bookingController.setBottomOffset(getMapBottomOffset2(), true, false);

        // The origin marker is redrawn because the presenter's overlays were cleared above.
        if (originLatLng != null) {
            getPickupDropoffPresenter().drawOriginMarker(originLatLng);
        }
        setSelectionMode(SelectionMode.DROPOFF);
        getPickupDropoffController().setAddressType(AddressType.DROPOFF);

        // Uses dropoffLatLng while it is still set; it is cleared near the end of this method.
        if (dropoffLatLng != null) {
            log.debug("resetDropOff() latLng: " + dropoffLatLng.latitude + "," + dropoffLatLng.longitude);
            animateCameraTo(dropoffLatLng, getCurrentAddress());
        }

        removeVanMarkers2();

        getPickupDropoffController().disableFavoriteButton();

        getPickupDropoffController().setDropoffEta(0);
        getPickupDropoffController().setDropoffSuggestionsVisible(true);

        log.debug("1CLICK_STEP2, Show dropoff suggestions, reset dropoff");
        pickupController.showDropoffSuggestions(getPickupDropoffPresenter().getMap(), pickupLocation,
            getPickupDropoffPresenter().getZoom(), lng -> getPickupDropoffPresenter().moveCameraTo(lng));


        // A cached pickup address is reused; only when it is empty is the position reverse
        // geocoded.
        if (pickupLatLng != null) {
            if (!TextUtils.isEmpty(pickupAddress)) {
                getPickupDropoffController().setPickupAddress(pickupAddress);
            } else {
                AddressResultCallback addressCallback = location -> {
                    log.debug("GEOCODER_CHECK, resetDropOff, setLocation: PU = " + location.getAddress());
                    onPickupAddressResolved(location);
                };
                geocode(new GeocodeRequest(pickupLatLng, AddressType.PICKUP, isExactLocation(getPickupLocation()), addressCallback),
                    this.addressCallback);
            }
        }

        setServiceType(ServiceType.VIA);
        getPickupDropoffPresenter().setAddressType(AddressType.DROPOFF);
        getPickupDropoffPresenter().showCenterPin();
        getPickupDropoffController().setPickupState(PickupDropoffController.PickupState.PICKUP_SET);
        // The camera animates back to the old dropoff only when one exists and animation was asked
        // for. The route is drawn from the start and end that the animation reports. Otherwise the
        // passenger count is reset to 0.
        if (dropoffLatLng != null && animate) {
            log.debug("1CLICK_STEP2, state = resetDropoff");
            log.debug("DROPOFF BLOCKED set dropoff state to false in resetDropOff");
            log.debug("BOOK_FLOW, disableGestures 1");
            getPickupDropoffController().setDropoffState(PickupDropoffController.DropoffState.DROPOFF_NOT_SET);
            getPickupDropoffPresenter().disableGestures();
            getPickupDropoffPresenter().animateToLocation(dropoffLatLng, (start, end) -> {
                this.dropoffStartLatLng = start;
                this.dropoffEndLatLng = end;
                drawRoute(start, end);
            });
        } else {
            passengersController.updatePassengers(0);
        }

        // Cleared only after every use above, so the next dropoff starts empty.
        dropoffLatLng = null;
        pendingDeeplink = null;

        log.debug("resetDropoff - calling restartHeartBeat()");
        restartHeartBeat2();
        showLoadingState();
    }
    /**
     * The transition must begin before the hide so the change is animated.
     */
    public void updateRideFlowState(boolean showPrivateRide) {
        if (getExpenseCodeMandatoryController().isVisible()) {
            TransitionManager.beginDelayedTransition((ViewGroup) findViewById(viavan.rider.R.id.rideFlowLayout));
            getExpenseCodeMandatoryController().hide();
        }
        if (showPrivateRide) {
            rideController.showPrivateRide();
        } else {
            rideController.showSharedRide();
        }
        mapListener.setRideMode(RideMode.PROPOSAL);
        scheduleStateRefresh();
    }


    /**
     * An invalid link always shows an error. With an active ride, the message depends on whether
     * pickup is in progress. With no active ride, the link is processed directly only when no
     * request layout or proposal is visible. A proposal already opened from a link is never
     * replaced. Any other proposal is replaced only when genericDialog is showing; otherwise the
     * link is dropped without a message.
     */
    private void handleDeeplink2(@NonNull ProposalDeeplink proposalDeeplink) {
        if (proposalDeeplink == null || !proposalDeeplink.isValid()) {
            showErrorDialog(getString(viavan.rider.R.string.deeplinking_wrong_link_msg));
            return;
        }
        if (isRideActive()) {
            if (getAcceptedProposalController() != null && getAcceptedProposalController().isPickupInProgress()) {
                showErrorDialog(getString(viavan.rider.R.string.deeplinking_already_in_pickup_msg));
            } else {
                showErrorDialog(getString(viavan.rider.R.string.deeplinking_already_in_ride_msg));
            }
        } else {
            if (rideRequestLayout.getVisibility() != View.VISIBLE && !rideController.isProposalShown()) {
                processProposalDeeplink(proposalDeeplink);
            } else if (rideController.isDeeplinkProposal()) {
                showErrorDialog(getString(viavan.rider.R.string.deeplinking_already_in_proposal_msg));
            } else {
                if (genericDialog != null && genericDialog.isShowing()) {
                    genericDialog.dismissSafely();
                    cancelProposalShown = false;
                    getBottomButtonsController().reset();
                    resetPickupState();
                    processProposalDeeplink(proposalDeeplink);
                }
            }
        }
    }
    /**
     * Expects overlayViews and the accepted-proposal controller to be non-null. Booking state and
     * markers are reset only on request.
     */
    private void hideAllLayouts(boolean resetMapMarkers) {
        log.debug("Hide all layouts");
        for (View view : this.overlayViews) {
            view.setVisibility(View.GONE);
        }

        getAcceptedProposalController().hideViews(true);

        getRideFlowController().hideAll();

        if (getPickupDropoffPresenter() != null) {
            getPickupDropoffPresenter().hideOverlays();
        }

        if (resetMapMarkers) {
            resetBookingState();
            clearMapMarkers();
        }
    }
    @Override
    public void setNavigationPending() {
        // Once set, the flag stays true; nothing in this class clears it.
        if (navigationPending) return;
        navigationPending = true;
    }
    protected void setPickupEnabled(boolean b) {
        rideController.setPickupEnabled(b);
    }
    public void updateWavButton(boolean show) {
        if (!show) {
            bookingController.setWavButtonVisible(false);
        } else {
            // Falls back to false if any part of the configuration chain fails.
            boolean isWavView = (Boolean) SafeGetter.get(() -> getAppConfiguration().getAppConfigurationMap().shouldDisplayWavToggleInMap(), false);
            RideMode rideMode = getBottomButtonsController().getRideMode();
            // The WAV toggle is shown only in PU_DO or NONE mode and only when WAV info exists.
            final boolean showWavView = isWavView &&
                getBottomButtonsController() != null && (RideMode.PU_DO.equals(rideMode) || RideMode.NONE.equals(rideMode));

            WavConfiguration wavInfo = getWavInfo2();
            if (bookingController != null) {
                log.debug("Show Wav button " + (showWavView && wavInfo != null));
                bookingController.showWavButton(showWavView && wavInfo != null, wavInfo);
            }
        }
    }
    public void setTopViewsEnabled(boolean enabled) {
        drawerLayout.setSwipeEnabled(enabled);
        drawerToggle.setToggleEnabled(enabled);
    }
    @SuppressLint("MissingPermission")
    private void sendFeedbackEmail(String emailAddress) {
        log.debug("Send Feedback. emailAddress = " + emailAddress);
        // Request code 2. The email flow runs whatever the result, and the grant result is passed
        // along.
        permissionHelper.requestPermissionsWithRationale(this,
            getString(viavan.rider.R.string.permission_storage_prompt_for_logs),
            2,
            authorized -> FeedbackUtils.sendFeedbackEmail(credentialsRepository.getCredentials(), emailAddress, getDeviceInfo(),
                intent -> {
                    // Progress is hidden before launching the email app, so it is also hidden when
                    // no app handles the intent.
                    showProgress(false);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this,
                            getString(viavan.rider.R.string.couldnt_start_email_app),
                            Toast.LENGTH_LONG)
                            .show();
                    }
                },
                authorized),
            "android.permission.WRITE_EXTERNAL_STORAGE");
    }
    final void setDropoffSuggestionsEnabled(boolean enabled) {
        if (rideController != null) {
            rideController.setDropoffSuggestionsEnabled(enabled);
        }
    }
    @SuppressLint("MissingPermission")
    public void setMapGesturesEnabled(boolean enabled) {
        // Only the my-location layer is toggled, and only when location permission is held;
        // otherwise nothing changes.
        if (getPickupDropoffPresenter() != null && PermissionHelper.hasPermissions(this, PermissionHelper.LOCATION_PERMISSIONS)) {
            getPickupDropoffPresenter().setMyLocationEnabled(enabled);
        }
    }
    private void askCameraPermission(ResultCallback<Boolean> callback) {
        permissionHelper.requestPermissions(this, 8, callback, PermissionHelper.CAMERA_PERMISSIONS);
    }
    private void showErrorDialog(@NonNull String message) {
        // The previous dialog is dismissed before the field is replaced, so at most one stays
        // referenced.
        if (genericDialog != null && genericDialog.isShowing()) {
            genericDialog.dismissSafely();
        }
        genericDialog = DialogUtils.showInfoDialog(this, message);
    }
    /**
     * proposalId is cleared first, so no return path below keeps a stale id.
     */
    final void requestPrescheduledRideValidation2(final boolean isGeneratedFromDeeplink) {
        proposalId = null;
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showNoNetworkDialog(this, (dialog, id) -> {
                resetRequestProgress();
                log.debug("requestPrescheduledRideValidation, Enable top view clicks 23");
                enableViewsAfterPickupDropoffSet();
            });
            return;
        }
        log.debug("requestPrescheduledRideValidation()");
        // Both ends must be set, or the views are re-enabled and no request is made.
        if (pickupLatLng == null || dropoffLatLng == null) {
            log.debug("requestPrescheduledRideValidation, Enable top view clicks 2");
            enableViewsAfterPickupDropoffSet();
            return;
        }

        getPickupDropoffController().setRequestInProgress(true);
        // The old pricing breakdown is dropped before the new passenger count is saved, so no
        // count from an earlier request survives.
        pricingBreakdownRepository.drop();
        pricingBreakdownRepository.savePassengersCount(passengersController.getPassengersCount());
        bookingParams.setLocations(getPickupDropoffController(), pickupLatLng, dropoffLatLng);
        bookingParams.setPassengersCount(passengerCount);
        Map<String, String> params = bookingParams.toMap();

        // True only when this request came from a pending deeplink.
        params.put("is_generated_by_deeplink", String.valueOf(pendingDeeplink != null));
        // Outside kiosk mode the source is the literal string "NULL", not a null value.
        final String source = AppModeManager.Kiosk.isActive() ? "kiosk" : "NULL";
        params.put("source", source);
        // Polygon ids are sent only when known.
        if (this.originPolygonId != null) {
            params.put("origin_polygon_id", String.valueOf(originPolygonId));
        }
        if (this.destinationPolygonId != null) {
            params.put("destination_polyogn_id", String.valueOf(destinationPolygonId));
        }
        AnalyticsLogger.logEvent("requested ride - set pickup and drop off", MParticle.EventType.Transaction, params);

        // These flags are read after setLocations, which they depend on.
        addPickupAddress = bookingParams.shouldAddPickupAddress();
        log.debug("requestPrescheduledRideValidation, add pickup address = " + addPickupAddress + "; " + pickupLatLng);
        addDropoffAddress = bookingParams.shouldAddDropoffAddress();
        log.debug("requestPrescheduledRideValidation, add dropoff address = " + addDropoffAddress + "; " + dropoffLatLng);

        // Dropoff geocoding starts only once pickup has resolved, and the resolved pickup position
        // is handed to its callback.
        resolvePickup(latLng -> {
            log.debug("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 6");
            disableViewsForPickupDropoff();
            clearProposalState();
            geocode(new GeocodeRequest(dropoffLatLng, AddressType.PRESCHEDULED_DROPOFF, false,
                new PrescheduledDropoffAddressCallback(this, latLng)),
                addressCallback);
        });
    }
    /**
     * Checked in priority order: van, then ETA marker, then center pin. Returns null when no case
     * matches or the marker is null.
     */
    protected View getMarkerInfoView(Marker marker) {
        if (marker != null) {
            log.debug("CHECK_ACCEPTED_RIDE_ISSUE: " + marker.getId());
        }
        if (marker != null) {
            if (getPickupDropoffPresenter().getVanMarker() != null && marker.getId().equals(getPickupDropoffPresenter().getVanMarker().getId()) && getAcceptedProposalController().isVanInfoShown()) {
                updateAcceptedRideIssue(getAcceptedProposalController().getAcceptedRide());
                markerInfoHelper.bindInfoWindow(marker,
                    contentView);
                return contentView;
            } else if (getPickupDropoffPresenter().getEtaMarker() != null && marker.getId().equals(getPickupDropoffPresenter().getEtaMarker().getId()) && etaAvailable) {
                markerInfoHelper.bindInfoWindow(marker,
                    bottomOverlayView);
                return bottomOverlayView;
            } else if (isPickupDropoffEditable() && isFarFromFavorites(getPickupDropoffPresenter().getCenterMarker().getPosition())) {
                markerInfoHelper.bindInfoWindow(marker,
                    passengersBubble);
                return passengersBubble;
            }
        }
        return null;
    }
    @Override
    public void onHelpCenterClicked() {
        AnalyticsLogger.logEvent("help_center_click", MParticle.EventType.Transaction, new HelpCenterEventData(this));
    }
    @Override
    public void onDropoffSelectionChanged(boolean dropoffMode) {
        // Reads the controller's dropoff mode, not the dropoffMode argument.
        if (getPickupDropoffController().isDropoffMode()) {
            pickupController.refreshSuggestions(latLng -> getPickupDropoffPresenter().moveCameraTo(latLng));
            if (!isPickupDropoffEditable()) {
                getBottomButtonsController().setButtonsEnabled(true);
            }
        }
        setCenterPinVisible(true);
        // The button type follows activeLocationType.
        getBottomButtonsController().setButtonType(activeLocationType.equals(SelectionMode.DROPOFF) ? BottomButtonsController.ButtonType.DROPOFF : BottomButtonsController.ButtonType.PICKUP);
    }
    /**
     * heartbeatPending is volatile and is set before the start call, so the thread that runs the
     * heartbeat sees the request.
     */
    protected void sendImportantHeartbeat(boolean enabledRidingHeartbeat) {
        heartbeatEnabled = enabledRidingHeartbeat;
        heartbeatPending = true;
        log.debug("sendImportantHeartbeat sending Heartbeat");
        startHeartbeatIfIdle();
    }
    private void showGenericCallDialog(String phoneNumber) {
        // A null or empty number shows no dialog.
        if (!TextUtils.isEmpty(phoneNumber)) {
            DialogUtils.showConfirmationDialog(this,
                getString(viavan.rider.R.string.generic_call_dialog_text, phoneNumber),
                getString(viavan.rider.R.string.call_driver_positive),
                (dialogInterface, i) -> {
                    EventTracker.track(new LiveSupportCallPopupConfirmEvent(getEventType(), "success", phoneNumber));
                    makeGenericCall(phoneNumber);
                },
                getString(viavan.rider.R.string.cancel),
                (dialogInterface, i) -> {
                    log.debug("Generic call: negative click " + phoneNumber);
                    EventTracker.track(new LiveSupportCallPopupConfirmEvent(getEventType(), "fail", phoneNumber));
                },
                false);
        }
    }

    @SuppressLint("MissingPermission")
    private void makeGenericCall(String phoneNumber) {
        log.debug("Generic call: making call to " + phoneNumber);
        // With the call permission granted the number is dialled directly. Without it, the dialer
        // opens with the number prefilled, which needs no permission.
        permissionHelper.requestPermissions(this, 4, isAuthorized -> {
            Intent callIntent = new Intent(isAuthorized ?
                Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(callIntent);
        }, PermissionHelper.CALL_PHONE_PERMISSIONS);
    }
    private void reportDropoffLatLngMismatch(final String reason) {
        ABTestingRepository abTestingRepository = new ABTestingRepository(ViaRiderApplication.getInstance());
        // Uses 300 when the experiment variable is unset, and reports the value with the event.
        int animationDuration = abTestingRepository.getABIntegerVariable("delay_reset_dropoff_anim", 300);
        AnalyticsLogger.logEvent("set_dropoff_latlng_mismatch_proposal", MParticle.EventType.Other, new DropoffMismatchEventData(this, reason, animationDuration));
    }
}
