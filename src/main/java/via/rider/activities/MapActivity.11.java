package via.rider.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import viavan.rider.R;
import via.rider.ViaRiderApplication;
import via.rider.components.DialogCallback;
import via.rider.components.InRideLocationButton;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.PassengersBubble;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.RideController;
import via.rider.controllers.RideMarkerPresenter;
import via.rider.controllers.map.RideProposalController;
import via.rider.dialog.ConfirmationDialog;
import via.rider.dialog.FeedbackDialog;
import via.rider.fragments.MapFragment;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.LocationType;
import via.rider.frontend.entity.location.PlaceEntity;
import via.rider.frontend.entity.ride.ProposalRequestBody;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.WhitelistLocation;
import via.rider.frontend.entity.ride.schedule.RecurringSeries;
import via.rider.frontend.entity.ride.schedule.ScheduledRide;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideRequestRefused;
import via.rider.frontend.error.TException;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.ManualSelectionWhitelistsResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.listeners.AddressCallback;
import via.rider.listeners.ApiAvailableTask;
import via.rider.listeners.ApiRetrofitClient;
import via.rider.listeners.RideFlowListener;
import via.rider.listeners.RouteListener;
import via.rider.managers.FeatureToggles;
import via.rider.managers.HeartbeatScheduler;
import via.rider.managers.RideStatusManager;
import via.rider.model.AddressEntity2;
import via.rider.model.AddressType;
import via.rider.model.BookingParams;
import via.rider.model.FailureInvestigation;
import via.rider.model.LastProposalInfo;
import via.rider.model.MarkerType;
import via.rider.model.ProposalDeeplink;
import via.rider.model.RideState;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.Analytics;
import via.rider.util.CollectionUtils;
import via.rider.util.DateFormatter;
import via.rider.util.DeviceInfoFactory;
import via.rider.util.DialogUtils;
import via.rider.util.Logger;
import via.rider.util.Optional;
import via.rider.util.ServiceUtils;
import via.rider.util.StateReporter;
import via.rider.util.UiUtils;
import via.rider.util.geocoding.SelectionParams;
import via.rider.util.geocoding.callback.GeocodingCallback;

public class MapActivity extends AddressSearchActivity implements ApiRetrofitClient, MapFragment.MapPreparationListener, ApiAvailableTask, RouteListener, RideFlowListener {
    protected static final Logger log = Logger.get(MapActivity.class);

    protected RideController rideController;
    protected PricingBreakdownRepository mPricingBreakdownRepository;
    protected InRideLocationButton mInRideLocationButton;
    protected ABTestingRepository mABTestingRepository;
    protected RideMarkerPresenter mRideMarkerPresenter;
    protected RideProposalRepository rideProposalRepository;
    protected PassengersBubble passengersBubble;
    private RideProposalController cameraListener;
    private ZoomTrackingRepository zoomTrackingRepository;
    FeedbackDialog mRideDialog;
    DialogCallback mMapController;
    private LastProposalInfoRepository lastProposalInfoRepository;
    private HeartbeatScheduler heartbeatScheduler;
    private ConfirmationDialog confirmDialog;
    protected List<View> overlayViews;
    @Nullable
    protected LatLng mOriginLatLng;
    @Nullable
    protected LatLng mDestinationLatLng;
    protected String pickupAddress;
    protected String dropoffAddress;
    protected String originAddressForProposal;
    protected String destinationAddress;
    protected String addressLine3;
    private ProposalRequest proposalRequest;
    boolean manualPickupSelected;
    protected LatLng pickupLatLng;
    boolean destinationFromGps;
    protected LatLng dropoffLatLng;
    protected PlaceEntity mPickupLocation;
    protected PlaceEntity mDropoffLocation;
    protected ViaDrawerLayout drawerLayout;
    private long lastUpdateTime;
    private Optional<String> destinationAddresses = Optional.empty();
    private Optional<String> originAddresses = Optional.empty();
    protected boolean bookingInProgress = false;
    protected boolean rideInProgress = false;
    public boolean autoFollowEnabled = true;
    MarkerType mActiveLocationType = MarkerType.PICKUP;
    private String originFavoriteLabel = "N/A";
    private String destinationFavoriteLabel = "N/A";
    protected LocationType mActiveRoute = null;
    private boolean boardedDropoffShown = false;
    protected boolean proposalPending = false;
    private boolean mBubbleContainsUser = false;
    boolean feedbackShown = false;
    protected BookingParams bookingParams = new BookingParams();
    protected boolean awaitingProposal = false;
    protected boolean destroyed = false;
    private long lastClickTime = 0L;
    public boolean proposalShown = false;
    private boolean cameraMoving = false;
    private GeocodingCallback addressCallback = new MapAddressCallback(this);

    private void postBook(@NonNull Credentials credentials) {
        this.requestBooking(credentials, "post_book",
                new PostBookCallback(this), true);
    }

    @Override
    protected void updateMarkersState(boolean enabled) {
        super.updateMarkersState(enabled);
        // During a ride the caller's flag is replaced by whether the destination marker is on
        // screen. super has already received the original value.
        if (isDuringRide()) {
            enabled = isVisibleOnMap(getMapHelper().getDestinationMarker().getPosition());
        }
        mRideMarkerPresenter.setMarkersEnabled(enabled);
        mRideMarkerPresenter.setMarkersClickable(enabled);
        getPickupDropoffController().setEnabled(enabled);

        // The center pin is only touched in pickup or dropoff mode with a pickup or dropoff active
        // type, and never while the ride is accepted. KEEP_PIN_VISIBLE keeps it shown even when
        // markers are disabled.
        if ((mRideMarkerPresenter.isPickupMode() || mRideMarkerPresenter.isDropoffMode()) && (mActiveLocationType.equals(MarkerType.PICKUP) || mActiveLocationType.equals(MarkerType.DROPOFF))) {
            if (!RideState.ACCEPTED_RIDE.equals(rideState)) {
                mRideMarkerPresenter.setCenterPinVisibility((enabled || FeatureToggles.KEEP_PIN_VISIBLE.isEnabled()) ? View.VISIBLE : View.INVISIBLE);
            }
        }

        getBottomButtonsController().updateState(enabled, getMapHelper().getZoomLevel(), getMapHelper().getBearing());

        // When disabled, the bottom addresses are cleared. When enabled, they are refreshed from
        // the pickup and dropoff controller.
        if (!enabled) {
            getBottomButtonsController().clearAddresses();
        } else {
            getBottomButtonsController().setPickupInfo(getPickupDropoffController().getPickupInfo());
            getBottomButtonsController().setDropoffInfo(getPickupDropoffController().getDropoffInfo());
        }
    }

    class ProposalResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse heartBeatResponse) {
            // The heartbeat is handled before listeners are notified of the ride update.
            handleHeartBeatResponse(heartBeatResponse);
            notifyRideUpdate(heartBeatResponse, shouldRefreshRide);
        }
    }

    class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            log.info("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();
            mDropoffLocation = null;

            // Rethrowing lets the catch clauses sort the error by type. The more specific
            // AuthError and TException must come before APIError, and mDropoffLocation is already
            // cleared whichever branch runs.
            try {
                throw error;
            } catch (AuthError e) {
                AccountUtils.handleAuthError(MapActivity.this, e);
            } catch (TException e) {
                // A TException with an empty message shows no dialog and no trip state, so the
                // error passes silently.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    showTripStateIfNeeded();
                    showErrorDialog(e, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError apiError) {
                logAndShowGeneralErrorDialog(null, null);
            }
        }
    }

    class RideFeedbackResponseListener implements ResponseListener<RideFeedbackDetailsResponse> {
        @Override
        public void onResponse(RideFeedbackDetailsResponse ride) {
            // The old dialog is dismissed only while the activity is not finishing.
            if (!isFinishing() && feedbackDialog != null && feedbackDialog.isShowing()) {
                feedbackDialog.dismiss();
            }

            // Without feedback text no dialog is shown, and the case is logged as a failure.
            if (ride.getFeedbackText() != null && !TextUtils.isEmpty(ride.getFeedbackText())) {
                DialogUtils.showMessage(MapActivity.this, ride.getFeedbackText(), new RideFeedbackDetailsClickListener(this));
            } else {
                logError(new FailureInvestigation(RideFeedbackResponseListener.class, "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    @Override
    public void onAddressesCleared() {
        super.onAddressesCleared();
        // Favorite labels are left untouched while a ride, an accepted proposal or the expense
        // code flow is active. Otherwise the pickup state decides which one is reset: origin
        // before pickup is set, destination after.
        if (!rideController.isActive() && !getAcceptedProposalController().isActive()
                && !getExpenseCodeMandatoryController().isActive()) {
            if (getPickupDropoffController().getState() != PickupDropoffPresenter.PickupState.PICKUP_SET) {
                log.info("CHECK_MPARTICLE, reset original fav label");
                originFavoriteLabel = "N/A";
            } else {
                log.info("CHECK_MPARTICLE, reset destination fav label");
                destinationFavoriteLabel = "N/A";
            }
        }

    }

    private ProposalDeeplink readProposalDeeplink(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra("proposal_deeplink_extra")) {
                // The extra is removed once read, so a redelivered intent does not replay the
                // deeplink. With no intent or no extra, the previously stored deeplink is
                // returned.
                proposalDeeplink = intent.getParcelableExtra("proposal_deeplink_extra");
                intent.removeExtra("proposal_deeplink_extra");
            }
        }
        return proposalDeeplink;
    }

    @Override
    public void onMapMoveStarted(boolean isCancelable) {
        super.onMapMoveStarted(isCancelable);
        disableMapOverlay();
    }

    @Override
    public void onMapTouch(float x, float y) {
        super.onMapTouch(x, y);
        // Touching the map stops auto-follow and marks the camera as moving.
        autoFollowEnabled = false;
        cameraMoving = true;
        bookingParams.update(mRideMarkerPresenter);

        if (isDuringRide()) {
            // Both hit rectangles use the origin drawable's size, so the destination marker is
            // assumed to be the same size.
            int markerOriginHeight = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(),
                    R.drawable.marker_origin, null).getIntrinsicHeight();
            int markerOriginWidth = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(),
                    R.drawable.marker_origin, null).getIntrinsicWidth();

            // Passing 0 for both specs means UNSPECIFIED, so the bubble reports its wanted size
            // even before it has been laid out.
            passengersBubble.measure(0, 0);
            int bubbleHeight = passengersBubble.getMeasuredHeight();
            int bubbleWidth = passengersBubble.getMeasuredWidth();

            Point originMarkerPoint = getMapHelper().toScreenPoint(getMapHelper().getOriginMarker());
            Point destinationPoint = getMapHelper().toScreenPoint(getMapHelper().getDestinationMarker());

            if (originMarkerPoint != null && destinationPoint != null) {
                // Hit areas of both markers and of the passengers bubble above the destination marker
                Rect originMarkerRect = new Rect(originMarkerPoint.x - markerOriginWidth / 2,
                        originMarkerPoint.y - markerOriginHeight,
                        originMarkerPoint.x + markerOriginWidth / 2,
                        originMarkerPoint.y);
                Rect destinationMarkerRect = new Rect(destinationPoint.x - markerOriginWidth / 2,
                        destinationPoint.y - markerOriginHeight,
                        destinationPoint.x + markerOriginWidth / 2,
                        destinationPoint.y);
                Rect bubbleRect = new Rect(destinationPoint.x - bubbleWidth / 2,
                        destinationPoint.y - markerOriginHeight - bubbleHeight,
                        destinationPoint.x + bubbleWidth / 2,
                        destinationPoint.y - markerOriginHeight);
                // The cast truncates toward zero, so 12.9 becomes 12.
                int intX = (int) x;
                int intY = (int) y;

                if (originMarkerRect.contains(intX, intY)) {
                    mBubbleContainsUser = true;
                } else if (destinationMarkerRect.contains(intX, intY)) {
                    mBubbleContainsUser = true;
                } else if (getMapHelper().getDestinationMarker() != null && isVisibleOnMap(getMapHelper().getDestinationMarker().getPosition()) && bubbleRect.contains(intX, intY)) {
                    mBubbleContainsUser = true;
                } else {
                    mBubbleContainsUser = false;
                }
            } else {
                mBubbleContainsUser = false;
            }
        }
    }

    private void showConfirmDialog(@Nullable String title, @Nullable String message) {
        // The dialog is created even while finishing but shown only otherwise. A touch outside
        // cancels it.
        confirmDialog = new ConfirmationDialog(this, this::showTripStateIfNeeded, title, message);
        if (!isFinishing()) {
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.show();
        }
    }

    private void trackRideEvent(String eventName) {
        Map<String, String> params = new HashMap<>();
        // ride_id and ride_status are added only when known. The route flags are "yes" or "no".
        if (currentRideRepository.getRideId().isPresent()) {
            params.put("ride_id", String.valueOf(currentRideRepository.getRideId().orElse(null)));
        }
        if (RideStatusManager.getInstance().getRideStatus() != null) {
            params.put("ride_status", RideStatusManager.getInstance().getRideStatus().name());
        }
        if (getRideProposalController() != null) {
            params.put("is_route_shown", getRideProposalController().isRouteShown() ? "yes" : "no");
            params.put("is_route_tasks_shown", !cameraListener.areRouteTasksShown() ? "no" : "yes");
        }
        Analytics.logEventWithParams(eventName, MParticle.EventType.Transaction, params);
    }

    private void setOriginLatLng(LatLng latLng, String place) {
        // The same message goes to both the error reporter and the local log.
        String message = String.format("Setting mOriginLatLng with %s for %s", latLng, place);
        ViaRiderApplication.getInstance().getErrorReporter().log(message);
        log.info(message);
        mOriginLatLng = latLng;
    }

    private void setDeeplinkPickup(@NonNull ProposalDeeplink deeplink) {
        // Pickup state is cleared and pickupLatLng is set before the asynchronous lookup, because
        // the callback reads pickupLatLng.
        mPickupLocation = null;
        mActiveRoute = null;
        pickupLatLng = deeplink.getPickupLatLng();
        setOriginLatLng(deeplink.getPickupLatLng(), "setDeeplinkPickup");

        AddressCallback callback = address -> {
            applyPickupLocation(address);
            setOriginLatLng(pickupLatLng, "setDeeplinkPickup mPickupLatLng");
            getMapHelper().setOriginPosition(pickupLatLng);
            // The pickup text and the deeplink handling wait until the camera move finishes.
            getMapHelper().moveCamera(pickupLatLng, "", false, 0, () -> {
                if (deeplink.shouldUsePickupAddress()) {
                    getPickupDropoffController().setPickupText(deeplink.getPickupAddress());
                } else {
                    // The geocoded address is used unless it is empty, in which case the
                    // deeplink's own address is used.
                    getPickupDropoffController().setPickupText(!TextUtils.isEmpty(address.getAddress()) ? address.getAddress() : deeplink.getPickupAddress());
                }

                handleDeeplink(deeplink);
            });
        };

        resolveAddress(new SelectionParams(pickupLatLng, AddressType.PICKUP, false, callback), addressCallback);
    }

    private void setDeeplinkDropoff2(@NonNull ProposalDeeplink deeplink) {
        // Both dropoffLatLng and mDestinationLatLng take the deeplink point before the address is
        // resolved.
        awaitingProposal = false;
        getPickupDropoffController().setMode(0);
        getPickupDropoffController().setClickable(true);
        mDropoffLocation = null;
        mActiveRoute = null;
        dropoffLatLng = deeplink.getDropoffLatLng();
        mDestinationLatLng = deeplink.getDropoffLatLng();
        log.info("setDeeplinkDropoff() mAddressType=DROPOFF latLng: " + dropoffLatLng);
        getPickupDropoffController().setAddressType(AddressType.DROPOFF);

        DeeplinkRideRequestListener listener = new DeeplinkRideRequestListener(this, deeplink);
        SelectionParams params = new SelectionParams(dropoffLatLng, AddressType.DROPOFF, false, listener);
        resolveAddress(params, addressCallback);
    }

    private void openFavoritesFromSuggestions(int addressType) {
        Intent intent = new Intent(this, FavoritePickupDropoffActivity.class);
        // Request code 5 identifies this result. The current location travels as separate lat and
        // lng extras.
        intent.putExtra("extra.favorite.action", 1);
        intent.putExtra("extra.favorite.address.type", addressType);
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", getCurrentLocation().getLat());
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", getCurrentLocation().getLng());
        intent.putExtra("extra.start.from.suggestions.bar", true);
        startActivityForResultAnimated(intent, 5, R.anim.start_activity_slide_up, R.anim.activity_hold);
    }

    public void openNextJourneys(View origin, Date date, RecurringSeries repeat, ArrayList<ScheduledRide> rides, String shortAddress) {
        runIfAllowed(success -> {
            if (success) {
                Intent intent = new Intent(this, MyNextJourneysActivity.class);
                // This counts as during a proposal only when the ride controller is active and no
                // date was given.
                boolean isDuringProposal = rideController.isActive() && date == null;
                intent.putExtra("via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA", isDuringProposal);

                if (date != null) {
                    // The date travels as epoch milliseconds.
                    intent.putExtra("via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA", date.getTime());
                }

                intent.putExtra("via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA", shortAddress);

                if (repeat != null) {
                    // A single series is wrapped in a list to match the extra's list form.
                    ArrayList<RecurringSeries> repeats = new ArrayList<>();
                    repeats.add(repeat);
                    intent.putExtra("via.rider.activities.MyNextJourneysActivity.PRE_SCHEDULE_SERIES_EXTRA", repeats);
                }

                // Rides are only attached when the list is non-null and non-empty.
                if (!CollectionUtils.isEmpty(rides)) {
                    intent.putExtra("via.rider.activities.MyNextJourneysActivity.PRE_SCHEDULE_RIDES_EXTRA", rides);
                }

                // Request code 12 identifies this result.
                startSlideActivityForResult(intent, 12);
                // The analytics event is logged only when runIfAllowed reported success.
                Analytics.logEvent("clickedonnextrides", "device_id",
                        DeviceInfoFactory.getDeviceId(this), MParticle.EventType.Navigation);
            }
        }, origin);
    }

    protected void handleRideDetails(RideDetails rideDetails) {
        showRideDetails(rideDetails);
    }

    public void handleProfileDeeplink(String originName) {
        // A non-empty name schedules the welcome message after 1600 ms. Otherwise the profile
        // extra is consumed, so the already-logged-in notice shows once.
        if (!TextUtils.isEmpty(originName)) {
            originAddresses = Optional.of(originName);
            UiUtils.runDelayed(new WelcomeMessageRunnable(this), 1600L);
        } else {
            if (getIntent().hasExtra("profile_deeplink_extra")) {
                getIntent().removeExtra("profile_deeplink_extra");
                DialogUtils.showInfo(this, getString(R.string.signup_deeplink_already_logged_msg));
            }
        }
    }

    protected void updateRideAddresses(String originAddress, String destinationAddress) {
        // time is null when there is no controller or no scheduled time.
        String time = rideController != null && rideController.getScheduledTime() != null ? DateFormatter.format(this, rideController.getScheduledTime(), false) : null;
        // With more than one service the map's bottom offset is used instead of the default
        // margin.
        int screenBottomMargin = ServiceUtils.getServiceCount() > 1 ? getMapBottomOffset() : UiUtils.getDefaultBottomMargin(this);
        log.info("ADDRESS_ISSUES, origin = " + originAddress + ", destinationAddress = " + destinationAddress);
        rideController.setRideDetails(mActiveRoute, originAddress, destinationAddress, mPickupLocation,
                mDropoffLocation, time, screenBottomMargin, mOriginLatLng, mDestinationLatLng);

        // Map padding is copied only when a map helper exists.
        if (getMapHelper() != null) {
            rideController.setMapPadding(getMapHelper().getMapPadding());
        }
    }

    protected void showRideRefused(RideRequestRefused error) {
        DialogUtils.showMessage(this, error.getMessage(), new RideRefusedClickListener(this, error));
    }

    @SuppressLint("CheckResult")
    final void setPickupDropoff(LatLng latLng, String address) {
        if (mRideMarkerPresenter.isPickupMode()) {
            setMarkerLocation(latLng, MarkerType.PICKUP);

            log.info("1CLICK_STEP2, setPickupDropoff pickup");
            onPickupButtonPressed();
            log.info("BOOK_FLOW, Enable top view clicks 10");
            enableViewsAfterPickupDropoffSet();
        } else {
            // A dropoff is only accepted when an origin marker exists at a different position. A
            // point equal to the pickup just re-enables the buttons.
            if (getMapHelper().getOriginMarker() != null && !getMapHelper().getOriginMarker().getPosition().equals(latLng) && mRideMarkerPresenter.isDropoffMode()) {
                setMarkerLocation(latLng, MarkerType.DROPOFF);
                log.info("1CLICK_STEP2, setPickupDropoff dropoff");

                // A single string fills all three address fields.
                AddressEntity2 addressEntity = new AddressEntity2(address, address, address);
                applyDropoffLocation(addressEntity);
            } else {
                log.info("BOOK_FLOW, setPickupDropoff, setPickupDropoffButtonsClickable = true");
                getBottomButtonsController().setPickupDropoffButtonsClickable(true);
                log.info("BOOK_FLOW, Enable top view clicks 11");
                enableViewsAfterPickupDropoffSet();
            }
        }
    }

    private void reportDropoffMismatch(LatLng current, LatLng newLatLng) {
        ABTestingRepository repository = new ABTestingRepository(ViaRiderApplication.getInstance());
        // This falls back to 300 when the AB variable is absent.
        int delay = repository.getABIntegerVariable("delay_reset_dropoff_anim", 300);
        DropoffParams params = new DropoffParams(this, current, newLatLng, delay);
        Analytics.logEventWithParams("set_dropoff_latlng_mismatch", MParticle.EventType.Other, params);
    }

    private void processProposalDeeplink(@NonNull ProposalDeeplink deeplink) {
        log.info("processProposalDeeplink");
        drawerLayout.closeDrawers();
        // The drawer and the ride dialog are closed, and pins and the proposal state cleared,
        // before the deeplink runs under the ride check.
        if (bubbleContainsUser()) {
            mRideDialog.close();
        }
        mRideMarkerPresenter.setPickupPinVisibility(View.GONE);
        mRideMarkerPresenter.setDropoffPinVisibility(View.GONE);
        clearProposalState();
        mRideMarkerPresenter.setCenterPinVisibility(View.GONE);
        mRideMarkerPresenter.setPassengers(deeplink.getPassengers());
        runWithRideCheck(new ProposalDeeplinkCallback(this, deeplink), false, new FailureInvestigation(MapActivity.class, "processProposalDeeplink"));
    }

    public void applyPickupLocation(AddressEntity2 address) {
        String defaultAddress = getString(R.string.pickup_default_address);

        // The pickup placeholder text is never stored as an address. It clears the origin instead.
        if (defaultAddress.equals(address.getAddress())) {
            clearOriginAddress();
            getPickupDropoffController().setPickupText(defaultAddress);
        } else {
            pickupAddress = address.getAddress();
            dropoffAddress = address.getShortAddress();
            originAddressForProposal = address.getAddressForProposal();

            log.info("ADDRESS_ISSUES, origin = " + pickupAddress
                    + ", originShort = " + dropoffAddress
                    + ", originForProposal = " + originAddressForProposal);
            getPickupDropoffController().setPickupText(pickupAddress);
        }
        // The proposal origin is pushed to the ride controller only while it is active.
        if (rideController.isActive()) {
            rideController.setOriginForProposal(originAddressForProposal);
            syncMapPresenter();
        }
    }

    protected void sendProposalRequest(Credentials credentials, boolean isPrebook, int day) {
        if (isProposalRequestBlocked()) {
            return;
        }
        // lastClickTime records when the request was sent.
        destroyed = true;
        lastClickTime = System.currentTimeMillis();
        log.debug("proposal is starting");
        Analytics.logFlag("AldabexSDK: request proposal, report location", featureFlags.isFortedSdkEnabled());
        LastProposalInfo lastProposalInfo;
        // A prebook reuses the saved last proposal with the new day offset and restores
        // coordinates and addresses from it. Otherwise a new one is built from the current
        // markers, with the passenger count defaulting to 1 when there is no presenter.
        if (isPrebook && lastProposalInfoRepository.getLastProposalInfo() != null) {
            lastProposalInfo = lastProposalInfoRepository.getLastProposalInfo();
            lastProposalInfo.setDayOffset(day);
            pickupLatLng = new LatLng(lastProposalInfo.getOrigin().getLatLng().getLat(),
                    lastProposalInfo.getOrigin().getLatLng().getLng());
            dropoffLatLng = new LatLng(lastProposalInfo.getDestination().getLatLng().getLat(),
                    lastProposalInfo.getDestination().getLatLng().getLng());
            pickupAddress = lastProposalInfo.getOrigin().getGeocodedAddress();
            destinationAddress = lastProposalInfo.getDestination().getGeocodedAddress();
            originAddressForProposal = lastProposalInfo.getOriginDescription();
            addressLine3 = lastProposalInfo.getDestinationDescription();
        } else {
            lastProposalInfo = new LastProposalInfo(buildProposalLocation(mOriginLatLng,
                    getPickupDropoffController().getPickupInfo(), manualPickupSelected),
                    buildProposalLocation(mDestinationLatLng, getPickupDropoffController().getDropoffInfo(), destinationFromGps),
                    mRideMarkerPresenter != null ? mRideMarkerPresenter.getPassengersCount() : 1,
                    originAddressForProposal, addressLine3);
        }
        // It is saved before sending, so a later prebook can rebuild the same trip even if this
        // request fails.
        lastProposalInfoRepository.save(lastProposalInfo);
        // The heartbeat stops before the proposal is requested.
        stopHeartbeat();
        proposalRequest = new ProposalRequest(
                credentials, getRequestContext(), new ProposalRequestBody(credentials.getId(),
                lastProposalInfo.getOrigin(), lastProposalInfo.getDestination(),
                lastProposalInfo.getPassengersCount(), null, null, null, heartbeatScheduler.getSessionInfo(this)),
                null, getProposalOptions(), true, true,
                mABTestingRepository.getABValuesMap(),
                true, true, true, true, true, true, new ProposalReceivedListener(), new ProposalErrorListener());
        proposalRequest.setFailureInvestigation(new FailureInvestigation(MapActivity.class, "sendProposalRequest"));
        proposalRequest.send();
    }

    protected void handleManualSelection(PlaceEntity location, ManualSelectionWhitelistsResponse response) {
        // When the dropoff does not need manual selection, the first whitelist location replaces
        // the dropoff coordinates. A null or empty list changes nothing.
        if (response.isShowManualSelectionAtDropoff()) {
            showManualSelection(LocationType.DROPOFF,
                    response.getLocations());
        } else if (response.getLocations() != null && response.getLocations().size() > 0) {
            WhitelistLocation whitelistLocation = (WhitelistLocation) response.getLocations().get(0);
            dropoffLatLng = new LatLng(whitelistLocation.getLatlng().getLat(), whitelistLocation.getLatlng().getLng());
            mDestinationLatLng = new LatLng(whitelistLocation.getLatlng().getLat(), whitelistLocation.getLatlng().getLng());
            addressLine3 = location.getLabel();
            destinationAddress = location.getLabel();
            log.info("GEOCODER_CHECK, mDestinationAddress = " + destinationAddress);
            getPickupDropoffController().setDropoffText(location.getLabel());
            // The active type must be DROPOFF before setDropOff2 runs.
            getParamsHolder().setActiveAddressType(AddressType.DROPOFF);
            setDropOff2(true, new AddressEntity2(), "handleManualSelectionWhitelistsResponse");
        }
    }

    protected void resetState(String stateMessage) {
        // Loading is hidden and the flow state reset before the controller resets, and a state
        // refresh is then scheduled.
        StateReporter.report(stateMessage);
        hideLoadingState();
        updateRideFlowState(false);
        rideController.reset();
        scheduleStateRefresh();
    }

    private void routeFromIntent(Intent intent) {
        // A missing extra counts as false. A null intent also shows the ride sheet.
        if (intent != null && intent.getBooleanExtra("startFromSplash", false)) {
            resetPickupState();
        } else {
            showRideSheet();
        }
    }

    public interface Action2 {
        void method();
    }

    protected interface ActionCallback {
        void onConfirm();

        void onNegative();
    }

}
