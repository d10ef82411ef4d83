package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;
import com.mparticle.MParticle;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.activities.viewmodel.map.MapViewModel;
import via.rider.components.analytics.AnalyticsScreen;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.controllers.PrebookedController;
import via.rider.controllers.BookingController;
import via.rider.controllers.RideMarkerPresenter;
import via.rider.dialog.FeedbackDialog;
import via.rider.dialog.ProposalDialog;
import via.rider.eventbus.event.BuyMoreRidesEvent;
import via.rider.eventbus.event.ServiceAreaChangedEvent;
import via.rider.eventbus.event.UpdateMapOverlayEvent;
import via.rider.fragments.MapFragment;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.location.LocationType;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.location.WalkingPathRoute;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.purchase.RequestReason;
import via.rider.frontend.entity.ride.ProposalErrorInfo;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.action.SupportAction;
import via.rider.frontend.entity.support.common.actions.SupportActionId;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.NoSuchRide;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.TException;
import via.rider.frontend.listeners.ErrorListener;
import via.rider.frontend.listeners.ResponseListener;
import via.rider.frontend.request.ManualSelectionWhitelistsRequest;
import via.rider.frontend.request.PostRideTipRequest;
import via.rider.frontend.response.ActionsList;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.interfaces.AddressCallback;
import via.rider.interfaces.AddressSearchListener;
import via.rider.interfaces.ApiAvailableTask;
import via.rider.interfaces.MapZoomListener;
import via.rider.listeners.RouteListener;
import via.rider.managers.BatteryEfficientModeManager;
import via.rider.managers.TabbedTimeslots;
import via.rider.model.AddressEntity2;
import via.rider.model.BatteryEfficientModeReason;
import via.rider.model.CameraFocusType;
import via.rider.model.CameraZoom;
import via.rider.model.FailureInvestigation;
import via.rider.model.MapRoute;
import via.rider.model.MarkerType;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentDetails;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.RideRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.Analytics;
import via.rider.util.CollectionUtils;
import via.rider.util.DialogUtils;
import via.rider.util.LocationUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.Optional;
import via.rider.util.PhotoUtils;
import via.rider.util.SafeCall;
import viavan.rider.R;

public class MapActivity extends AddressSearchActivity implements AddressSearchListener, MapFragment.MapPreparationListener, ApiAvailableTask, RouteListener, MapZoomListener {
    protected static final Logger log = Logger.getLogger(MapActivity.class);

    protected BookingController bookingController;
    protected PrebookedController rideController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected RideMarkerPresenter passengersController;
    protected RideProposalRepository rideProposalRepository;
    private ZoomTrackingRepository zoomTrackingRepository;
    FeedbackDialog rideDialog;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    ProposalDialog errorDialog;
    @Nullable
    protected LatLng originLatLng;
    @Nullable
    protected LatLng destinationLatLng;
    protected String destinationAddress;
    protected String destinationShortAddress;
    protected String addressLine3;
    protected String currentAddress;
    protected LatLng dropoffLatLng;
    private String lastErrorMessage;
    private String etaDescription;
    private String driverName;
    private String bookingPickupHeader;
    private String bookingEtaHeader;
    private String bookingCostHeader;
    protected ServicePolygon dropoffLocation;
    private MapViewModel batteryModeController;
    private Optional<ProposalErrorInfo> destinationAddressOptional = Optional.empty();

    protected boolean clicksEnabled = false;

    protected boolean bookingStarted = false;
    protected boolean destinationButtonsClickable = false;

    public boolean autoFollowEnabled = true;
    MarkerType activeLocationType = MarkerType.PICKUP;

    protected LocationType activeRoute = null;

    /**
     * Gates walking-path updates: none are requested while this is false.
     */
    boolean dialogVisible = false;
    /**
     * Also used as the re-entry guard in openSearchForDriverActivity.
     */
    protected boolean favoritesOpen = false;
    TabbedTimeslots pendingRideInfo = new TabbedTimeslots();

    /**
     * Heartbeat state is processed before the proposals in the same response are handled.
     */
    class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse response) {
            processHeartBeat(response);
            handleProposalsResponse(response, heartBeatSource);
        }
    }

    class BookFlowErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            log.debug("BOOK_FLOW, Enable top view clicks 19");
            // Views are re-enabled and the chosen dropoff zone is cleared before dispatching, even
            // when no dialog is shown.
            enableViewsAfterPickupDropoffSet();
            dropoffLocation = null;

            // The error is rethrown so the catch clauses can choose a handler by runtime type.
            // Order matters: the specific types come first, and the final APIError clause takes
            // everything else.
            try {
                throw error;
            } catch (AuthError authError) {
                BaseActivity.showInvalidAuthErrorDialog(MapActivity.this, authError);
            } catch (TException te) {
                // A TException with an empty message shows neither the trip state nor a dialog.
                if (!TextUtils.isEmpty(te.getMessage())) {
                    showTripStateIfNeeded();
                    showApiErrorDialog(te, null);
                }
            } catch (APIError apiError) {
                showConfirmDialog(null, null);
            }
        }
    }

    public interface Action2 {
        void method();
    }

    /**
     * Runs only while dialogVisible is true. When currentLoc is null it falls back to the map's
     * my-location. Failures there are swallowed, leaving the location unknown.
     */
    private void updateWalkingPathToPickup(LatLng dest, LatLng currentLoc, FailureInvestigation failureInvestigation) {
        log.debug("updateWalkingPathToPickup called");
        if (!dialogVisible) {
            log.debug("updateWalkingPathToPickup No need to update path");
            return;
        }

        LatLng currentLatLng = currentLoc;
        try {
            if (currentLoc == null) {
                log.debug("updateWalkingPathToPickup currentLoc == null");
                setupMap();
                Location currentLocation = googleMap.getMyLocation();
                if (currentLocation != null) {
                    currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                }
            }
        } catch (Exception e) {
            log.debug("updateWalkingPathToPickup Unable to get my location from map");
        }
        log.debug("updateWalkingPathToPickup WALKIN_PATH: current loc" + (currentLatLng == null ? "not known" : currentLatLng.latitude + "," + currentLatLng.longitude));

        // No request is made offline or without a known current location. The destination is first
        // snapped by the map controller when one exists.
        if (NetworkUtils.isNetworkConnected(this) && currentLatLng != null) {
            if (getMapController() != null) {
                dest = getMapController().adjustPickupLocation(dest);
            }

            log.debug("updateWalkingPathToPickup making walking path request");
            batteryModeController.getWalkingPathLoader().load(this, new WalkingPathRoute(currentLatLng, dest));
        }
    }

    @Override
    public void onMapCameraZoomChanged(@NonNull CameraZoom newZoom) {
        log.debug("NEW MAP CAMERA ZOOM VALUE: " + newZoom.name());
    }

    protected class RideErrorHandler implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            // The progress layout is hidden before any dialog appears. Catch order picks the
            // listener by the most specific error type.
            hideProgressLayout2();
            try {
                throw error;
            } catch (AuthError e) {
                BaseActivity.showInvalidAuthErrorDialog(MapActivity.this, e);
            } catch (NoSuchRide e) {
                DialogUtils.showMessageDialog(MapActivity.this, e.getMessage(), new NoSuchRideDialogListener(this));
            } catch (RideStatusError e) {
                DialogUtils.showMessageDialog(MapActivity.this, e.getMessage(), new RideStatusErrorDialogListener(this));
            } catch (TException e) {
                showApiErrorDialog(e, new CancelRideClickListener(this));
            } catch (APIError e) {
                showApiErrorDialog(e, new CancelRideDialogClickListener(this));
            }
        }
    }

    /**
     * favoritesOpen is set before the launch and works as a re-entry guard. A second call, or a
     * call while clicks are disabled, only re-enables the proposal button and returns.
     */
    protected void openSearchForDriverActivity(Long proposalId, RideSupplier proposalRideSupplier, boolean isFollowCar, boolean isDynamicETA, boolean isFares, boolean startSendingHeartbeat) {
        log.debug("HB_ISSUE, openSearchForDriverActivity, startSendingHeartbeat = " + startSendingHeartbeat);
        if (!clicksEnabled || favoritesOpen) {
            log.debug("BOOK_FLOW, enable confirm proposal button, openSearchForDriverActivity");
            setProposalClicksEnabled(true);
            return;
        }
        favoritesOpen = true;
        Intent intent = new Intent(this, SearchingForDriverActivity.class);
        intent.putExtra("proposalId", proposalId);
        intent.putExtra("rideSupplier", proposalRideSupplier);
        intent.putExtra("isViaVanWaitingForDriver", isFollowCar);
        intent.putExtra("isArtificialWait", isDynamicETA);
        intent.putExtra("rideCost", lastErrorMessage);
        intent.putExtra("etaDescription", etaDescription);
        intent.putExtra("pickupLocation", driverName);
        intent.putExtra("bookingPickupHeader", bookingPickupHeader);
        intent.putExtra("bookingEtaHeader", bookingEtaHeader);
        intent.putExtra("bookingCostHeader", bookingCostHeader);
        intent.putExtra("canCancelRide", isFares);
        intent.putExtra("start_sending_heartbeat", startSendingHeartbeat);

        // startFromSplash is forwarded once and then removed from this activity's intent, so later
        // launches do not carry it again.
        if (getIntent().getBooleanExtra("startFromSplash", false)) {
            intent.putExtra("startFromSplash", true);
            getIntent().removeExtra("startFromSplash");
        }
        hideProgressLayout2();
        Bitmap currentMap = PhotoUtils.captureViewBitmap((RelativeLayout) findViewById(R.id.rlMapLayout));
        // A mutable copy of the captured map view is cached before the transition, for the next
        // screen to use.
        ViaRiderActivity.setCachedBitmap(Bitmap.createBitmap(currentMap.copy(currentMap.getConfig(), true)));
        log.debug("Starting intent SearchingForDriverActivity");
        // Request code 9 is what onActivityResult will see for this launch.
        startActivityForResult(intent, 9);
        overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
    }

    private void fetchRideProposal(ServicePolygon zone, ResponseListener<ManualSelectionWhitelistsResponse> responseListener, BookFlowErrorListener errorListener) {
        withCredentials(new RideDropoffCallback(this, zone, responseListener, errorListener));
    }

    /**
     * Manual-selection whitelist zones are checked first, so they win over any other zone that
     * overlaps the same point. Otherwise the first containing zone in list order is returned. Null
     * or empty input gives null.
     */
    private ServicePolygon findZoneForLocation(LatLng latLng, List<ServicePolygon> zones) {
        if (latLng != null && zones != null && !zones.isEmpty()) {
            for (ServicePolygon zone : zones) {
                // The geodesic flag is false, so polygon edges are treated as straight lines in
                // the map projection, not as great-circle arcs.
                if (isManualWhitelistSelected(zone) && PolyUtil.containsLocation(latLng, zone.getGoogleTypLatLngList(), false))
                    return zone;
            }

            for (ServicePolygon zone : zones) {
                if (PolyUtil.containsLocation(latLng, zone.getGoogleTypLatLngList(), false))
                    return zone;
            }
        }
        return null;
    }

    /**
     * A non-empty customTip is read as a decimal amount and converted to minor units by
     * multiplying by 100. The int cast truncates toward zero, so "2.5" gives 250 and "1.999" gives
     * 199. Text that is not a number makes Float.parseFloat throw.
     */
    private void submitTipping(@Nullable Integer selectedPath, @Nullable Integer tipValue, @Nullable String customTip, @NonNull String currencyCode) {
        log.debug("POST RIDE TIPPING_DEBUG, selectedValue =  " + selectedPath);
        withCredentials(credentials -> {
            if (!TextUtils.isEmpty(customTip)) {
                addDisposable(createPaymentNonce(new PaymentDetails((int) (Float.parseFloat(customTip) * 100), currencyCode, false, true), RequestReason.TIP, null)
                        .doFinally(() -> {
                            hideProgressLayout2();
                            if (isDialogShowing()) {
                                rideDialog.setProgressVisible(false);
                                rideDialog.closeDialog();
                            }
                        })
                        .subscribe(nonce -> sendPostRideTip(credentials, selectedPath, tipValue, nonce.orElse(null)),
                                error -> {
                                    log.error("Unable to generate nonce");
                                    // A NonceCreationException that carries an error code gets no
                                    // generic dialog here. Any other non-null error does.
                                    if(error != null && !(error instanceof NonceCreationException && ((NonceCreationException) error).getErrorCode() != null)) {
                                        DialogUtils.showMessageDialog(this, getString(R.string.gpay_regular_error));
                                    }
                                }));
            } else {
                // With no custom tip there is no nonce step, so the dialog is closed before the
                // request is sent.
                if (isDialogShowing()) {
                    rideDialog.setProgressVisible(false);
                    rideDialog.closeDialog();
                }
                sendPostRideTip(credentials, selectedPath, tipValue, null);
            }
        });
    }

    private void sendPostRideTip(@NonNull Credentials credentials, @Nullable Integer selectedPath, @Nullable Integer tipValue, @Nullable PaymentInfo paymentCredentials) {
        PostRideTipRequest request = new PostRideTipRequest(credentials, getCityId(), getClientDetails(),
                tipValue != null ? null : selectedPath, tipValue, paymentCredentials, response -> {
            log.debug("POST RIDE TIPPING_DEBUG, response = " + response);
            if (isDialogShowing()) {
                rideDialog.closeDialog();
            }
        }, error -> {
            if (isDialogShowing()) {
                rideDialog.showTipError();
            }
            log.error("POST RIDE TIPPING_DEBUG, error = " + error);
            if(error != null){
                showApiErrorDialog(error, null);
            }
        });
        request.send();
    }

    /**
     * Fields are recomputed only when no dropoff is set yet. Otherwise the previous
     * destinationAddress is applied again unchanged.
     */
    protected void updateDestinationAddresses(boolean dropoffSet, AddressEntity2 value) {
        if (!dropoffSet) {
            log.debug("CHECK_ORIGIN_ADDRESS, destination = " + value.getAddress() + ", destinationShort = " + value.getShortAddress() + ", destinationForProposal = " + value.getProposalAddress() + ", current = " + currentAddress);

            destinationAddress = TextUtils.isEmpty(value.getAddress()) ? currentAddress : value.getAddress();
            destinationShortAddress = TextUtils.isEmpty(value.getShortAddress()) ? destinationAddress : value.getShortAddress();
            addressLine3 = TextUtils.isEmpty(value.getProposalAddress()) ? destinationAddress : value.getProposalAddress();
        }
        getPickupDropoffController().setDropoffAddress(destinationAddress);
    }

    /**
     * The map fragment is updated before ServiceAreaChangedEvent is posted.
     */
    @Override
    public void onRideUpdated(ServiceAreaResponse serviceAreaResponse) {
        if(getMapFragment() != null) {
            getMapFragment().onServiceAreaUpdated(serviceAreaResponse);
        }
        ViaRiderApplication.getInstance().getEventBus().post(new ServiceAreaChangedEvent());
    }

    /**
     * Check order decides the screen name. Shared VIA or FLEX rides come first. SHARED_TAXI
     * applies whether shared or not. A prebooked time applies only to the remaining suppliers.
     * rideSupplier must be non-null, because equals is called on it.
     */
    private void updateProposalScreenName(boolean sharedRide, RideSupplier rideSupplier) {
        if (sharedRide && (rideSupplier.equals(RideSupplier.VIA) || rideSupplier.equals(RideSupplier.FLEX))) {
            getBottomButtonsController().setScreenName(getString(AnalyticsScreen.VIA_SHARED_PROPOSAL.getNameResId()));
        } else if (rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
            getBottomButtonsController().setScreenName(getString(AnalyticsScreen.SHARED_TAXI_PROPOSAL.getNameResId()));
        } else if (rideController.getPrebookedTime() != null) {
            getBottomButtonsController().setScreenName(getString(AnalyticsScreen.PREBOOKED_PROPOSAL.getNameResId()));
        } else if (RideSupplier.PUBLIC_TRANSPORT.equals(rideSupplier)) {
            getBottomButtonsController().setScreenName(getString(AnalyticsScreen.PUBLIC_TRANSPORT_PROPOSAL.getNameResId()));
        } else {
            getBottomButtonsController().setScreenName(getString(AnalyticsScreen.VIA_PROPOSAL.getNameResId()));
        }
    }

    public class AddressFinderCallback implements AddressCallback {

        @Override
        public void onAddressFound(AddressEntity2 addressEntity2) {
            // Address results are ignored during a ride.
            if (isDuringRide2()) {
                return;
            }
            ServicePolygon whitelistZone;
            // The zone comes from the dropoff marker when one is shown, otherwise from the polygon
            // at the camera.
            if(getMapFragment() != null && getMapFragment().getDropoffMarker() != null) {
                //check whether marker stop in whitelist area
                whitelistZone = findZoneForLocation(getMapFragment().getDropoffMarker().getPosition(), getMapFragment().getWhitelistPolygons());
            } else {
                whitelistZone = getServicePolygonAtCamera();
            }
            // Manual-selection zones need a server check. The dropoff zone and active route are
            // set only when the service is active.
            if (isManualWhitelistSelected(whitelistZone)) {
                log.debug("onSetDropOffBlocking isPolygonManualSelectionWhitelistZone true");
                ServicePolygon finalWhitelistZone = whitelistZone;
                withCredentials(credentials -> new ManualSelectionWhitelistsRequest(credentials, finalWhitelistZone.getId(),
                        getCityId(), getClientDetails(), LocationType.DROPOFF, response -> {
                            if (response.isServiceActive()) {
                                try {
                                    dropoffLocation = finalWhitelistZone;
                                    activeRoute = LocationType.DROPOFF;
                                    handleManualSelection(finalWhitelistZone, response);
                                } catch (NullPointerException nullPointerException) {
                                    log.debug("BOOK_FLOW, Enable top view clicks 8");
                                    enableViewsAfterPickupDropoffSet();
                                    log.error("onSetDropOffBlocking ManualSelectionWhitelistsResponse nullPointerException\n" + nullPointerException.getStackTrace());
                                }
                            } else {
                                log.debug("BOOK_FLOW, Enable top view clicks 9");
                                dropoffLocation = null;
                                enableViewsAfterPickupDropoffSet();
                                showConfirmDialog(response.getServiceInactiveErrorHeader(), response.getServiceInactiveErrorBody());
                            }
                        }, new BookFlowErrorListener()).send());
            } else {
                log.debug("onSetDropOffBlocking isPolygonManualSelectionWhitelistZone false");
                // The stored dropoff position is refreshed only when a dropoff is already set or
                // none has been recorded yet.
                if (getPickupDropoffController().isDropoffSet() || dropoffLatLng == null) {
                    log.debug("1CLICK_STEP2, dropoff = " + dropoffLatLng + "; isSet = " + getPickupDropoffController().isDropoffSet());
                    if (getMapFragment() != null && getMapFragment().getDropoffMarker() != null) {
                        dropoffLatLng = getMapFragment().getDropoffMarker().getPosition();
                        destinationLatLng = getMapFragment().getDropoffMarker().getPosition();
                    } else {
                        dropoffLatLng = googleMap.getCameraPosition().target;
                        destinationLatLng = googleMap.getCameraPosition().target;
                    }
                }
                // Any active route other than PICKUP is cleared.
                if (activeRoute != null && !activeRoute.equals(LocationType.PICKUP)) {
                    activeRoute = null;
                }

                // Address fallbacks: the full address falls back to currentAddress. The short
                // address and proposal address fall back to the full address.
                destinationAddress = TextUtils.isEmpty(addressEntity2.getAddress()) ? currentAddress : addressEntity2.getAddress();
                log.debug("GEOCODER_CHECK 2, mDestinationAddress = " + destinationAddress);

                destinationShortAddress = TextUtils.isEmpty(addressEntity2.getShortAddress()) ? destinationAddress : addressEntity2.getShortAddress();
                addressLine3 = TextUtils.isEmpty(addressEntity2.getProposalAddress()) ? destinationAddress : addressEntity2.getProposalAddress();

                setDropOff2(false, new AddressEntity2(destinationAddress, destinationShortAddress, addressLine3), "MapActivity AddressFinderCallback");
            }
        }
    }

    protected interface ResultCallback {
        void onSuccess();

        void onFailure();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_map;
    }

    @Override
    public int getMenuId() {
        return 0;
    }

    @Override
    public int getMapViewId() {
        return R.id.map;
    }

    @Override
    public void onCameraMoveStarted(int reason) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyMoreRides(BuyMoreRidesEvent event) {
    }

    /**
     * Only one proposal dialog is shown at a time, and none while finishing. It cannot be
     * dismissed with back.
     */
    private void showEmailVerificationDialog(ProposalErrorInfo errorCapability) {
        if(errorDialog != null && errorDialog.isShowing() || isFinishing()) {
            return;
        }
        errorDialog = new ProposalDialog(this, errorCapability,
                new ProposalDialogListener(this));
        errorDialog.setCancelable(false);
        if(!isFinishing()) {
            errorDialog.show();
        }
    }

    /**
     * Nothing is logged or dialed for a null or empty number. rideSupplier must be non-null,
     * because equals and name are called on it.
     */
    @SuppressLint("MissingPermission")
    private void callDriverNumber(String callDriverNumber, RideSupplier rideSupplier) {
        if (!TextUtils.isEmpty(callDriverNumber)) {
            Map<String, String> info = new HashMap<>();
            if (rideSupplier == RideSupplier.SHARED_TAXI) {
                info.put("ask_for_call", TextUtils.isEmpty(callDriverNumber) ? "no" : "yes");
                info.put("provider", "sharedtaxi");
            } else {
                info.put("make_the_call", TextUtils.isEmpty(callDriverNumber) ? "no" : "yes");
                info.put("provider", "via");
            }
            if (rideRepository != null && rideRepository.getRideId().isPresent()) {
                info.put("ride_id", String.valueOf(rideRepository.getRideId().orElse(null)));
            }
            // The timestamp uses the device's default time zone and locale.
            info.put("masked_number_clicked_ts", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            info.put("call_driver_clicked_page", "wait for ride");
            // This put overwrites the earlier ask_for_call entry, so the final value is "True" for
            // SHARED_TAXI and "False" otherwise.
            info.put("ask_for_call", rideSupplier.equals(RideSupplier.SHARED_TAXI) ? "True" : "False");
            info.put("ride_supplier", rideSupplier.name());
            Analytics.logEventWithAttributes("DriverMaskedNumber", MParticle.EventType.Navigation, info);
            makeGenericCall(callDriverNumber);
        }
    }

    @Override
    public void onSearchTextChanged(Editable s) {
        getPickupDropoffController().onSearchTextChanged(s);
    }

    @Override
    public void showAddressSuggestions(ArrayList<Address> addresses) {
        getPickupDropoffController().showAddressSuggestions(addresses);
    }

    /**
     * The superclass connects first. The overlay is then enabled before the update event is
     * handled, so the event is not ignored.
     */
    @Override
    public void onConnected(GoogleApiClient googleApiClient, CityInfo cityInfo) {
        super.onConnected(googleApiClient, cityInfo);
        bookingController.setOverlayEnabled(true);
        onUpdateMapOverlay(new UpdateMapOverlayEvent(true));
    }

    @Override
    public void onRouteChanged(@NonNull MapRoute route, @Nullable LatLng origin, @Nullable LatLng destination) {
        if(getMapController() != null) {
            getMapController().showRoute(route);
        }
    }

    /**
     * The presenter's marker type is kept in step with activeLocationType.
     */
    public void setLocationType(MarkerType type) {
        activeLocationType = type;
        passengersController.setMarkerType(activeLocationType);
    }

    /**
     * setupMap runs first so the fragment and map are ready. Focus types other than the two
     * handled are no-ops.
     */
    private void handleMapAction(CameraFocusType type, boolean flag) {
        setupMap();
        switch (type) {
            case ORIGIN_PICKUP:
                // The pickup zoom reads originLatLng, which may be null.
                getMapFragment().zoomToPickup(originLatLng, mapPadding, getMapBottomOffset(), rideController);
                break;
            case ORIGIN_DESTINATION:
                getMapFragment().zoomToOriginAndDestination(flag, mapPadding,
                        getMapBottomOffset(), rideController, getExpenseCodeMandatoryController());
                break;
            default:
                break;
        }
    }

    private void startBatteryEfficientMode2(BatteryEfficientModeReason reason) {
        log.debug("startBatteryEfficientMode() batteryEfficientModeReason=" + reason);
        BatteryEfficientModeManager.getInstance().setEnabled(true);
    }

    @Override
    protected void prepareIntent(Intent intent, int pickupLat, int pickupLng, int fromGroupRidePosition) {
        // The extra is added before the superclass fills in the rest of the intent.
        intent.putExtra("via.rider.activities.ViaRiderActivity.EXTRA_STARTED_IN_RIDE", destinationButtonsClickable);
        super.prepareIntent(intent, pickupLat, pickupLng, fromGroupRidePosition);
    }

    /**
     * The phase follows from rideId: 42 gives "wfr", while null gives "set_pu_do". In that case
     * ride_id is the string "null", because String.valueOf is used.
     */
    private void trackPaxChange(String eventName, int origPax, int newPax,
                                Long rideId, Long proposalPrice, String from_page, String origPaxTypes, String newPaxTypes) {

        Map<String, String> params = new HashMap<>();
        params.put("orig_pax", String.valueOf(origPax));
        params.put("new_pax", String.valueOf(newPax));
        params.put("ride_id", String.valueOf(rideId));
        params.put("phase", rideId != null ? "wfr" : "set_pu_do");

        // Optional attributes are added only when non-empty, so absent keys mean no value was
        // given.
        if(!TextUtils.isEmpty(origPaxTypes)) {
            params.put("orig_pax_types", origPaxTypes);
        }

        if(!TextUtils.isEmpty(newPaxTypes)) {
            params.put("new_pax_types", newPaxTypes);
        }

        if(!TextUtils.isEmpty(from_page)) {
            params.put("user_selection", from_page);
        }
        if (proposalPrice != null) {
            params.put("new_proposal_price", String.valueOf(proposalPrice));
        }
        Analytics.logEventWithAttributes(eventName, MParticle.EventType.Transaction, params);
    }

    private void logSetPrescheduledRide(RideSchedule ride, String proposalsProvider) {
        Analytics.logEventWithAttributes("set_prescheduled_ride", MParticle.EventType.Other, new PrescheduledRideAttributes(this, proposalsProvider, ride));
    }

    /**
     * Timeslots are loaded for the current origin and destination. Either may be null.
     */
    private void loadTimeslots(TabbedTimeslots.TimeslotCallback timeslotCallback) {
        pendingRideInfo.loadTimeslots(this, LocationUtils.toLatLngEntity(originLatLng), LocationUtils.toLatLngEntity(destinationLatLng), timeslotCallback);
    }

    /**
     * Only the first OpenChat action is used. A missing parameter path yields an empty chat key
     * instead of an exception.
     */
    private void handleSupportActions(@Nullable ActionsList actionsList) {
        if(actionsList == null || CollectionUtils.isCollectionEmpty(actionsList.getSupportActionsList())) {
            return;
        }
        for(SupportAction actionDetails : actionsList.getSupportActionsList()) {
            if(SupportActionId.OpenChat.equals(actionDetails.getActionId())) {
                chatConfiguration.setZopimChatAccountKey(SafeCall.getOrDefault(() -> actionDetails.getAction().getTripActionParameters().getZopimChatAccountKey(), ""));
                break;
            }
        }
    }

    private void sendAnalyticsEvent(@NonNull String eventName, @Nullable HashMap<String, String> params) {
        Analytics.logEventWithAttributes(eventName, MParticle.EventType.Other, new EventAttributesProvider(this, params));
    }
}
