package via.rider.activities;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import java.util.List;
import java.util.Map;

import viavan.rider.R;
import via.rider.RiderConstants;
import via.rider.ViaRiderApplication;
import via.rider.components.DialogCallback;
import via.rider.components.InRideLocationButton;
import via.rider.components.map.PassengersBubble;
import via.rider.components.icons.ProposalButtonStyle;
import via.rider.config.SeasonalIconType;
import via.rider.controllers.BottomButtonsController;
import via.rider.controllers.PrebookedController;
import via.rider.controllers.RideMarkerPresenter;
import via.rider.controllers.RideViews;
import via.rider.controllers.ZendeskSupportActionsController;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.EtaDelayDialog;
import via.rider.eventbus.event.BookingPhase;
import via.rider.fragments.MapFragment;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.location.ZoneDetails;
import via.rider.frontend.entity.ride.PassengerCountChangeInfo;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.actions.TripSupportAction;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.listeners.ErrorListener;
import via.rider.frontend.listeners.ResponseListener;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.interfaces.ApiAvailableTask;
import via.rider.interfaces.MapEventListener;
import via.rider.interfaces.ProgressHost;
import via.rider.interfaces.ResultCallback;
import via.rider.listeners.RouteListener;
import via.rider.model.AddressEntity;
import via.rider.model.AddressType;
import via.rider.model.FailureInvestigation;
import via.rider.model.MarkerType;
import via.rider.model.Place;
import via.rider.model.RideSearchState;
import via.rider.model.SavedPlace;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.AddressAnalytics;
import via.rider.util.DialogUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.SafeCall;
import via.rider.util.geocoding.SelectionParams;
import via.rider.util.geocoding.callbacks.AddressFormatter;

public class MapActivity extends AddressSearchActivity implements MapEventListener, MapFragment.MapPreparationListener, ApiAvailableTask, RouteListener, ProgressHost {
    protected static final Logger log = Logger.create(MapActivity.class);

    protected PrebookedController rideController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected InRideLocationButton inRideLocationButton;
    protected RideMarkerPresenter passengersController;
    private RideViews mapListener;
    protected PassengersBubble passengersBubble;
    private MainActionsRepository mainActionsRepository;
    private ZoomTrackingRepository zoomTrackingRepository;
    protected DialogCallback dropoffMarker;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    protected List<View> overlayViews;
    private EtaDelayDialog etaDelayDialog;
    @Nullable
    protected LatLng originLatLng;
    private DialogCallback cancelRideDialog;
    protected String currentAddress;
    private String searchQuery;
    protected Long proposalId;
    protected LatLng pickupLatLng;
    protected LatLng dropoffLatLng;
    private String pickupDescription;
    private String dropoffDescription;
    private AnnouncementDialog announcementDialog;
    protected ProposalType proposalType;
    private ZendeskSupportActionsController supportActionsController;
    protected boolean clicksEnabled = false;
    protected boolean bookingStarted = false;
    MarkerType activeLocationType = MarkerType.PICKUP;
    protected boolean hasDropoffHistory = true;
    protected boolean dropoffAddedToRequest = true;
    protected ZoneDetails serviceZone = null;
    boolean hasPendingBook = true;
    private boolean pendingDropoffUpdate = false;
    protected boolean proposalShown = false;
    private boolean bubbleContainsUser = false;
    protected RideSearchState bookingParams = new RideSearchState();
    protected int passengerCount = 0;
    public boolean rideAccepted = false;
    private boolean rideScreenActive = false;
    private AddressFormatter addressCallback = new MapAddressCallback(this);

    public interface SimpleAction {

        void method();
    }

    class BookFlowErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            log.debug("BOOK_FLOW, Enable top view clicks 19");
            MapActivity.this.enableViewsAfterPickupDropoffSet();
            MapActivity.this.dropoffLocation = null;
            // Rethrowing lets the catch clauses sort the error by type. AuthError and TException
            // must stay ahead of the APIError clause, which takes any other kind. Views are
            // re-enabled and the drop-off cleared before any of them run.
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (TException e1) {
                // A TException with an empty message shows nothing.
                if (!TextUtils.isEmpty(e1.getMessage())) {
                    MapActivity.this.showTripStateIfNeeded();
                    MapActivity.this.showError((Throwable) e1, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError e2) {
                MapActivity.this.updateRideAddresses(null, null);
            }
        }
    }

    class ProposalResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse heartBeatResponse) {
            // The heartbeat is handled before listeners are told of the update, so they see the
            // state it produced.
            MapActivity.this.handleHeartBeatResponse(heartBeatResponse);
            MapActivity.this.notifyRideUpdate(heartBeatResponse, rideScreenActive);
        }
    }

    class RideFeedbackResponseListener implements ResponseListener<RideFeedbackDetailsResponse> {
        @Override
        public void onResponse(RideFeedbackDetailsResponse rideFeedbackDetailsResponse) {
            // The loading dialog is dismissed only while the activity is still alive.
            if (!isFinishing() && feedbackDialog != null && feedbackDialog.isShowing()) {
                feedbackDialog.dismiss();
            }

            // Non-empty feedback text is shown in a dialog; otherwise session data is reloaded.
            if (rideFeedbackDetailsResponse.getFeedbackText() != null && !TextUtils.isEmpty(rideFeedbackDetailsResponse.getFeedbackText())) {
                DialogUtils.showMessageDialog(MapActivity.this, rideFeedbackDetailsResponse.getFeedbackText(), new FeedbackTextCallback(this));
            } else {
                MapActivity.this.loadSessionData(new FailureInvestigation(RideFeedbackResponseListener.class, "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    public void showOriginAndDestination(LatLng destination) {
        log.debug("CHECK_DO_ISSUE, showOriginAndDestination");
        BottomButtonsController buttonsController = this.getBottomButtonsController();
        buttonsController.setBookButtonVisible(false);
        bubbleContainsUser = false;
        this.getMapFragment().setMapListener(this);

        int destPinIntrinsicHeight = ResourcesCompat.getDrawable(ViaRiderApplication.getInstance().getResources(), R.drawable.marker_origin, null).getIntrinsicHeight();
        // Measuring with 0,0 (unspecified) gives the bubble a size before it is laid out, so its
        // height and width can feed the padding.
        passengersBubble.measure(0, 0);
        int bubbleheight = passengersBubble.getMeasuredHeight();
        int buttonHeight = getBottomButtonsHeight();
        // The route is inset by at least half the bubble width, or by the bottom buttons if those
        // are taller.
        int offset = Math.max(passengersBubble.getMeasuredWidth() / 2, buttonHeight);
        double heading = 0;
        // Without both points the heading stays 0 and the northward branch is used.
        if ((originLatLng != null) && (destination != null)) {
            heading = SphericalUtil.computeHeading(originLatLng, destination);
        }
        int additionalTopPadding = 0;
        // Leave room above the route for the destination pin, and for the bubble when heading north
        if (Math.abs(heading) < 90) {
            additionalTopPadding = destPinIntrinsicHeight + bubbleheight - offset;
        } else if (Math.abs(heading) > 90) {
            additionalTopPadding = destPinIntrinsicHeight - offset;
        }
        int topPadding = additionalTopPadding;
        log.debug("AUTOCOMPLETE_ZOOM, heading = " + heading +
                ", additionalTopPadding = " + additionalTopPadding + ", offset = " + offset);
        setMapPaddings(topPadding);
        passengersController.setBubbleVisibility(View.GONE);
        passengersController.setCounterVisibility(View.GONE);

        this.getMapFragment().setDestination(destination);
        getPickupDropoffController().setRouteShown(true);
        this.refreshTopViews();

        // Zooming runs last, after the paddings, destination and route flag are set, so the fit
        // uses them.
        this.getMapFragment().zoomToRoute(originLatLng, destination, offset, new OriginDestinationCallback(this));
    }

    private void handleCurrentRide(HeartBeatResponse heartBeatResponse) {
        if (heartBeatResponse != null && heartBeatResponse.getCurrentRideDetails() != null && heartBeatResponse.getCurrentRideDetails().getRideStatus() != null) {
            RideDetails currentRide = heartBeatResponse.getCurrentRideDetails();
            // Status handlers run whether or not the ride screen is active. The POI, flag and
            // dialog cleanup below apply only while it is active.
            switch (currentRide.getRideStatus()) {
                case CANCELLED: {
                    this.onRideStatusCancelled();
                    break;
                }
                case ACCEPTED: {
                    PassengerCountChangeInfo passengerCountChangeInfo = heartBeatResponse.getPassengerCountChangeInfo();
                    // Passenger count changes are allowed only when the response carries change
                    // info that enables them.
                    this.onRideStatusAccepted(currentRide,
                            heartBeatResponse.getRideSupplier(),
                            heartBeatResponse.getBoardingPass() != null,
                            passengerCountChangeInfo != null ? passengerCountChangeInfo.isPassengerCountChangeEnabled() : false);

                    break;
                }
                case BOARDED: {
                    this.onRideStatusBoarded(currentRide, heartBeatResponse.getTaboolaNewsfeedConfig());
                    break;
                }
                case PICKUP_MISSED: {
                    this.onRideStatusPickupMissed();
                    break;
                }
                case NO_SHOW: {
                    this.onRideStatusNoShow(currentRide);
                    break;
                }
                case REASSIGN: {
                    this.onRideStatusReassigned();
                    break;
                }
                default:
                    break;
            }

            if (rideScreenActive) {
                // POI mode 1 is used for accepted rides, and for boarded rides when the config
                // allows it; every other status gets 0.
                if (currentRide.getRideStatus().equals(RideStatus.ACCEPTED)
                        || (currentRide.getRideStatus().equals(RideStatus.BOARDED) && riderConfig.isShowPoiDuringRide())) {
                    setPoiMode(1);
                } else {
                    setPoiMode(0);
                }
                // rideAccepted is kept for ACCEPTED and CANCELLED and reset for every other
                // status.
                if (!currentRide.getRideStatus().equals(RideStatus.ACCEPTED) && !currentRide.getRideStatus().equals(RideStatus.CANCELLED)) {
                    rideAccepted = false;
                }
                // Leaving ACCEPTED clears the saved expense code and closes the cancel and
                // announcement dialogs. The fields are nulled so they are not closed twice.
                if (!currentRide.getRideStatus().equals(RideStatus.ACCEPTED)) {
                    log.debug("EXPENSE_CODE, clear recent expense code");
                    recentExpenseCodeRepository.save(null);

                    if (cancelRideDialog != null) {
                        cancelRideDialog.hide();
                        cancelRideDialog = null;
                    }

                    if (announcementDialog != null) {
                        announcementDialog.close();
                        announcementDialog = null;
                    }
                }
            }

            // The boarding pass is updated for any known status, even when the ride screen is not
            // active.
            updateBoardingPass(heartBeatResponse, currentRide);
        }
    }

    /**
     * Set the popup and markers according to the rider type
     *
     * @param rideSupplier - current ride supplier
     */
    private void setProposalByType(RideSupplier rideSupplier) {
        // With no map fragment nothing changes, and the supplier is not passed to the bottom
        // buttons either.
        if (getMapFragment() != null) {
            // rideSupplier must not be null, since a switch on a null enum throws
            // NullPointerException.
            switch (rideSupplier) {
                case VIA_PRIVATE:
                case VIA:
                case FLEX:
                    // Without a scheduled time the on-demand style is used; with one, the
                    // prebooked style.
                    if (rideController.getScheduledTime() == null) {
                        setPopupContent(ProposalButtonStyle.VIA_PROPOSAL.getTextRes(),
                                ProposalButtonStyle.VIA_PROPOSAL.getIconRes(),
                                ProposalButtonStyle.VIA_PROPOSAL.getTextColor());
                    } else {
                        setPopupContent(ProposalButtonStyle.PREBOOKED_PROPOSAL.getTextRes(),
                                ProposalButtonStyle.PREBOOKED_PROPOSAL.getIconRes(),
                                ProposalButtonStyle.PREBOOKED_PROPOSAL.getTextColor());
                    }

                    // Only these suppliers refresh the proposal button here.
                    getBottomButtonsController().updateProposalButton();

                    getMapFragment().setPickupMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.PICKUP_MARKER));
                    getMapFragment().setOriginMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.ORIGIN_PIN));
                    getMapFragment().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.DROPOFF_MARKER));
                    break;
                case VIA_EXPRESS:

                    setPopupContent(ProposalButtonStyle.VIA_EXPRESS_PROPOSAL.getTextRes(),
                            ProposalButtonStyle.VIA_EXPRESS_PROPOSAL.getIconRes(),
                            ProposalButtonStyle.VIA_EXPRESS_PROPOSAL.getTextColor());

                    getMapFragment().setPickupMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.VIA_EXPRESS_MARKER));
                    getMapFragment().setOriginMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.ORIGIN_PIN));
                    getMapFragment().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.VIA_EXPRESS_DROPOFF_MARKER));
                    break;
                case SHARED_TAXI:
                    setPopupContent(ProposalButtonStyle.SHARED_TAXI_PROPOSAL.getTextRes(),
                            ProposalButtonStyle.SHARED_TAXI_PROPOSAL.getIconRes(),
                            ProposalButtonStyle.SHARED_TAXI_PROPOSAL.getTextColor());

                    getMapFragment().setPickupMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.SHARED_TAXI_MARKER));
                    getMapFragment().setOriginMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.MARKER_ORIGIN_TAXI));
                    getMapFragment().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.DROPOFF_MARKER));
                    break;
                case PUBLIC_TRANSPORT:
                    setPopupContent(ProposalButtonStyle.PUBLIC_TRANSPORT_PROPOSAL.getTextRes(),
                            ProposalButtonStyle.PUBLIC_TRANSPORT_PROPOSAL.getIconRes(),
                            ProposalButtonStyle.PUBLIC_TRANSPORT_PROPOSAL.getTextColor());
                    getMapFragment().setPickupMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.PUBLIC_TRANSPORT_MARKER));
                    getMapFragment().setOriginMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.ORIGIN_PIN));
                    getMapFragment().setDropoffMarkerIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIconType.DROPOFF_MARKER));
                    break;
            }
            getBottomButtonsController().setRideSupplier(rideSupplier);
        }
    }

    public void setMapPaddings(int additionalTopPadding) {
        // The map is inset below the pickup/drop-off views and above the bottom and support
        // buttons.
        int topPadding = getPickupDropoffHeight() + additionalTopPadding;
        int buttonHeight = getBottomButtonsHeight();
        int suppportBtnHeight = getTripSupportCount();
        if (getMapFragment() != null) {
            getMapFragment().setPaddings(topPadding, buttonHeight + suppportBtnHeight);
        }

        int notchHeight = 0;
        int bottomPadding = buttonHeight;
        if (passengersController != null) {
            // Until the map has a height, the passengers view keeps the map's top padding and a
            // bottom padding of just the buttons.
            if (getMapHeight() > 0) {
                // The passengers view is pushed up to centre it in the free space. With a 1600px
                // map, 300px buttons and 200px top, the remainder is 1100 and the bottom padding
                // becomes 300 + 550 = 850. Integer division drops odd pixels.
                int remainingSize = getMapHeight() - buttonHeight - topPadding;
                bottomPadding = bottomPadding + remainingSize / 2;
                if (navigationBarHeight > 0) {
                    bottomPadding += navigationBarHeight;
                }
                // Display cutouts exist only from API 28, and root insets may be null before the
                // view is attached.
                if (Build.VERSION.SDK_INT >= 28) { //Build.VERSION_CODES.P
                    if (getWindow().getDecorView().getRootWindowInsets() != null && getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
                        notchHeight = getWindow().getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
                        if (notchHeight > 0) {
                            bottomPadding += notchHeight / 2;
                        }
                    }
                }
                // The top inset is zeroed, so the centring above is done through the bottom
                // padding alone.
                topPadding = 0;
            }
            // Only half the support button height is added here, while the map takes all of it.
            passengersController.setPaddings(topPadding, bottomPadding + suppportBtnHeight / 2);
        }

        log.debug("AUTOCOMPLETE_ZOOM, topPaddings = " + topPadding +
                ", bottomPaddings = " + bottomPadding +
                ", supportBtnHeight = " + suppportBtnHeight +
                ", mNavigationBarHeight = " + navigationBarHeight +
                ", notchHeight = " + notchHeight);
    }

    /**
     * Save location to history, unless it is close to a favorite.
     * History entries close to the new location are replaced.
     *
     * @param latLng  - latitude and longitude of the requested address
     * @param address - description of the address
     * @param subTitle - the subtitle of the address
     */
    protected void saveToHistory(LatLng latLng, String address, String subTitle) {

        if ((latLng != null)) {
            Location location = new Location("");
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);
            // Locations near a favorite are never stored, and nearby history is left as it is.
            if (!isFarFromFavorites(location)) {
                return;
            }
            // An empty or null address saves nothing and deletes nothing.
            if ((address != null && !address.isEmpty())) {
                for (SavedPlace place : historyRepository.getHistory()) {
                    Location location1 = new Location("");
                    location1.setLatitude(place.getLatitude());
                    location1.setLongitude(place.getLongitude());
                    float result = location1.distanceTo(location);
                    // The threshold is RiderConstants.defaultIntervalSeconds, compared with the
                    // distance in meters from distanceTo.
                    if (result < RiderConstants.defaultIntervalSeconds.intValue()) {
                        log.debug("FILTER_SUGGESTIONS, DELETE, distance = " + result + ", Description = " + place.getDescription());
                        // Entries are removed by description, so any entry with the same
                        // description goes too.
                        historyRepository.delete(place.getDescription());
                    }
                }
                SavedPlace savedPlace = new SavedPlace(latLng.latitude, latLng.longitude, address, subTitle);
                log.debug("FILTER_SUGGESTIONS, ADD, description = " + address);
                historyRepository.add(savedPlace);
            }
        }
    }

    /**
     * Shows Eta delay dialog to the user
     * @param etaDescription    - The description of the Eta that is showed to the user
     * @param rideSupplier      - The supplier (VIA, VIA_EXPRESS etc.)
     */
    private void showEtaDelayDialog(@NonNull String etaDescription, @Nullable RideSupplier rideSupplier) {
        // Only one ETA delay dialog is shown at a time, and never on a finishing activity.
        if (etaDelayDialog != null && etaDelayDialog.isShowing() || isFinishing()) {
            log.debug("showEtaDelayDialog() not showing EtaDelayDialog. mEtaDelayDialog=" + etaDelayDialog);
            return;
        }
        log.debug("showEtaDelayDialog() instantiating EtaDelayDialog()");
        etaDelayDialog = new EtaDelayDialog(this,  etaDescription, rideSupplier);
        // The dialog cannot be dismissed with back or an outside tap.
        etaDelayDialog.setCancelable(false);
        if (!isFinishing()) {
            log.debug("showEtaDelayDialog() showing EtaDelayDialog()");
            etaDelayDialog.show();
        } else {
            log.e("showEtaDelayDialog() not showing EtaDelayDialog(). activity is finishing");
        }
    }

    /**
     * Handles the trip action.
     * Determines the action ID and handles the logic depending on it
     *
     * @param tripSupportAction - The action itself
     */
    private void handleTripAction(@Nullable TripSupportAction tripSupportAction) {
        if (tripSupportAction == null || tripSupportAction.getActionId() == null) {
            return;
        }

        switch (tripSupportAction.getActionId()) {
            case CallDriver:
                // A missing action, parameter or phone number becomes an empty string, which shows
                // the "impossible" message.
                String phoneNumber = SafeCall.getOrDefault(() -> tripSupportAction.getAction().getTripActionParameters().getMaskedPhone(), "");

                if (!TextUtils.isEmpty(phoneNumber)) {
                    showGenericCallDialog(phoneNumber);
                } else {
                    DialogUtils.showMessage(this, getString(R.string.call_driver_impossible));
                }
                break;
            case OpenChat:
                supportActionsController.openChat(tripSupportAction.getItemTitle(), tripSupportAction.getAction().getTripActionParameters());
                break;
            case OpenFAQ:
                // FAQ opens only when the action and its parameters are present.
                if (tripSupportAction.getAction() != null && tripSupportAction.getAction().getTripActionParameters() != null) {
                    supportActionsController.openFaq(tripSupportAction.getAction().getTripActionParameters().getHelpCenterUrl(),
                            tripSupportAction.getAction().getTripActionParameters().getCategoryId());
                }
                break;
            case OpenHelpCenter:
                openSupportCenter((View) null, "live_support", false);
                break;
            case NativeWeb:
                // A missing link anywhere in the chain yields null, and nothing is launched.
                final String url = SafeCall.getOrNull(() -> tripSupportAction.getAction().getTripActionParameters().getEnrichmentData().getUrl());

                if (!TextUtils.isEmpty(url)) {
                    // Progress is shown only around the launch call and hidden right after it
                    // returns.
                    setProgressVisible(true);
                    launchActivity(new Intent(MapActivity.this, SupportCenterWebViewActivity.class) {{
                        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", url);
                        putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", MapActivity.this.getString(R.string.support_title));
                    }});
                    setProgressVisible(false);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Set pick-up and drop-off addresses
     */

    public void setDropOff(boolean isDO, AddressEntity addressEntity, String address) {
        AddressAnalytics.trackSelection(address, isDO);

        // Offline, views are re-enabled and the flow stops; the dialog button hides the progress
        // layout.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> hideProgressLayout());
            log.debug("BOOK_FLOW, Enable top view clicks 17");
            enableViewsAfterPickupDropoffSet();
            return;
        }

        // Without a pickup there is nothing to route, so only the views are restored.
        if (pickupLatLng == null) {
            enableViewsAfterPickupDropoffSet();
            return;
        }

        log.debug("setDropOff()");
        setupMap();

        log.debug("dropoff set:" + dropoffLatLng);

        String actionName = "Request ride";
        Map extras = null;
        // Taxi-only extras go with the analytics event only when the map and both points exist.
        if (getMapFragment() != null && dropoffLatLng != null && pickupLatLng != null) {
            extras = new TaxiOnlyParams(this);
        }
        trackAnalyticsEvent(actionName, extras);

        // A drop-off without address text is geocoded first. The callback carries on the flow, so
        // nothing below runs on this pass.
        if (TextUtils.isEmpty(addressEntity.getAddress())) {
            SelectionParams params = new SelectionParams(dropoffLatLng, AddressType.DROPOFF, false, new DropoffAddressCallback(this, isDO));
            resolveAddress(params, addressCallback);
            return;
        }

        onDropoffAddressSelected(isDO, addressEntity);

        currentAddress = null;
        log.debug("BOOK_FLOW, no button 4");
        getBottomButtonsController().setState(BottomButtonsController.State.ACCEPTING_PROPOSAL);

        getMapFragment().hideCenterPin();
        getMapFragment().removeRoute();

        // Scheduled rides are validated instead of requesting a proposal.
        if (rideController != null && rideController.getScheduledTime() != null) {// If it's a prescheduled ride
            requestPrescheduledRideValidation(true);
            return;
        }

        // When on-demand booking is blocked, ride details are refreshed instead of asking for a
        // proposal.
        if (riderConfig.shouldBlockOnDemandBooking()) {
            refreshRideDetails();
        } else {
            requestProposal("setDropOff");
        }
    }

    private void onDropoffSetForPrescheduledRide(ResultCallback<Boolean> whatToDo) {
        // Any previous proposal is cleared before the checks, so an early return still leaves no
        // stale proposal.
        proposalId = null;
        proposalType = null;

        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, which) -> {
                showRideSheetIfNotRiding();
                enableViewsAfterPickupDropoffSet();
            });
            return;
        }

        // Both points are needed to fetch preschedule options.
        if (pickupLatLng == null || dropoffLatLng == null) {
            log.debug("BOOK_FLOW, Enable top view clicks 2");
            enableViewsAfterPickupDropoffSet();
            return;
        }

        getPickupDropoffController().setLoading(true);

        // Pricing is reset before the new passenger count is saved, so the count survives the
        // reset.
        pricingBreakdownRepository.drop();
        pricingBreakdownRepository.savePassengersCount(passengersController.getPassengersCount());

        // Booking params are updated before the two drop-off flags are read from them.
        bookingParams.update(getPickupDropoffController(), pickupLatLng, dropoffLatLng);
        bookingParams.setPassengerCount(passengerCount);
        hasDropoffHistory = bookingParams.hasDropoffHistory();
        dropoffAddedToRequest = bookingParams.isDropoffAddedToRequest();
        disableViewsForPickupDropoff();
        // Views are disabled and state cleared before the async fetch. The callback gets whatToDo
        // to decide the next step.
        clearVariables("onDropoffSetForPrescheduledRide");

        PrescheduleCallback prescheduleCallback = new PrescheduleCallback(this, whatToDo);
        fetchPrescheduleOptions(prescheduleCallback);
    }

    private boolean isFarFromFavorites(Location location) {
        List<Place> favorites = loadFavorites();

        // With no favorites every location counts as far.
        for (Place currentFavorite : favorites) {
            SavedPlace savedPlace = currentFavorite;
            Location locationToConsider = new Location("");
            locationToConsider.setLatitude(savedPlace.getLatitude());
            locationToConsider.setLongitude(savedPlace.getLongitude());
            float result = locationToConsider.distanceTo(location);
            // Uses the same distance threshold as saveToHistory.
            if (result < RiderConstants.defaultIntervalSeconds.intValue()) {
                log.debug("FILTER_SUGGESTIONS, FAVORITES, distance = " + result);
                return false;
            }
        }
        return true;
    }

    protected void setRideType(RideSupplier rideType) {
        currentRideSupplier = rideType;
    }

    @Override
    protected void setAddressByLocation(LatLng latLng) {
        log.debug("ADDRESS_ISSUES, setAddressByLocation() latLng: latLng: " + latLng);
        // While pickup/drop-off is being edited, map moves do not overwrite the address.
        if (isPickupDropoffEditable()) return;
        boolean puDoPhase = mapListener != null
                && mapListener.getBookingPhase() == BookingPhase.PU_DO;
        boolean zoomed = getPickupDropoffController() != null
                && getPickupDropoffController().isZoomed();

        // In preschedule mode only a zoomed map resolves addresses.
        if (rideController.isPrescheduleMode() && !zoomed) return;

        if (puDoPhase || zoomed) {
            // The marker type is taken at request time, not when the address arrives
            MarkerType locationType = activeLocationType;
            SelectionParams params = new SelectionParams(latLng, locationType.getAddressType(),
                    isInsidePolygon(getServicePolygon()), address -> {
                log.debug("GEOCODER_CHECK, setAddressByLocation, onAddress");
                // Marker types other than pickup and drop-off ignore the result.
                if (MarkerType.PICKUP.equals(locationType)) {
                    log.debug("GEOCODER_CHECK, setAddressByLocation, PU = " + address.getAddress());
                    setPickupAddress(address);
                } else if (MarkerType.DROPOFF.equals(locationType)) {
                    log.debug("GEOCODER_CHECK, setAddressByLocation, DO = " + address.getAddress());
                    setDropoffAddress(address);
                }
            });
            resolveAddress(params, addressCallback);
        }
    }

    private void showRideDetailsFor(ServicePolygon servicePolygon) {
        onDropoffSelected(new PickupRideCallback(this, servicePolygon));
    }

    @Override
    public void setProgressVisible(boolean toShow) {
        findViewById(R.id.rlSimpleProgress).setVisibility(((toShow) ? View.VISIBLE : View.GONE));
    }
   
}
