package via.rider.activities;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.mparticle.MParticle;
import java.text.DecimalFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import via.rider.RiderConstants;
import via.rider.ViaRiderApplication;
import via.rider.components.DialogCallback;
import via.rider.components.InRideLocationButton;
import via.rider.config.BatteryModeManager;
import via.rider.config.FeatureFlags;
import via.rider.controllers.PrebookedController;
import via.rider.controllers.RideMarkerPresenter;
import via.rider.eventbus.event.BookingStatus;
import via.rider.eventbus.event.BottomSheetState;
import via.rider.eventbus.event.RideBookedEvent;
import via.rider.fragments.MapFragment;
import via.rider.frontend.entity.address.GeocodedAddress;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.LocationType;
import via.rider.frontend.entity.location.ManualSelectionGroup;
import via.rider.frontend.entity.location.RideLocation;
import via.rider.frontend.entity.ride.DoEtaText;
import via.rider.frontend.entity.ride.EmailVerificationAnnouncement;
import via.rider.frontend.entity.ride.ManualSelectionOption;
import via.rider.frontend.entity.ride.Proposal;
import via.rider.frontend.entity.ride.ProposalEntry;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.request.ValidateRecurringPreScheduledRideRequest;
import via.rider.frontend.response.AcceptProposalResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PopupResponse;
import via.rider.frontend.response.ProposalsResponse;
import via.rider.listeners.ApiAvailableTask;
import via.rider.listeners.ApiRetrofitClient;
import via.rider.listeners.MapScreenListener;
import via.rider.listeners.ResultCallback;
import via.rider.listeners.RouteListener;
import via.rider.model.AddressEntity;
import via.rider.model.AddressType;
import via.rider.model.RideSearchState;
import via.rider.model.RideState;
import via.rider.model.SuggestionItem;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.SeasonalConfigRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.seasonal.SeasonalIcon;
import via.rider.util.Analytics;
import via.rider.util.BookingTracker;
import via.rider.util.DialogUtils;
import via.rider.util.KioskTimeoutManager;
import via.rider.util.LocationUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.Optional;
import via.rider.util.PermissionHelper;
import via.rider.util.SafeCall;
import via.rider.util.geocoding.reverse.AddressFinder;
import via.rider.util.geocoding.reverse.AddressFinderOptions;
import via.rider.util.geocoding.reverse.AddressRequest;
import viavan.rider.R;

public class MapActivity extends AddressSearchActivity implements ApiRetrofitClient, MapFragment.MapPreparationListener, ApiAvailableTask, RouteListener, MapScreenListener {

    protected static final Logger log = Logger.getLogger(MapActivity.class);

    protected PrebookedController rideController;
    protected View contentView;
    protected PricingBreakdownRepository pricingBreakdownRepository;

    protected InRideLocationButton inRideLocationButton;

    protected RideMarkerPresenter passengersController;

    private ZoomTrackingRepository zoomTrackingRepository;

    DialogCallback mapController;
    protected DialogCallback cancelProposalDialog;
    @Nullable
    protected LatLng originLatLng;
    @Nullable
    protected LatLng destinationLatLng;

    protected String destinationAddress;
    protected String destinationShortAddress;

    protected String addressLine3;
    private ProposalRequest proposalRequest;
    private String acceptProposalMessage;
    protected Long proposalId;

    ValidateRecurringPreScheduledRideRequest rideSession;

    boolean manualPickupSelected;

    protected LatLng pickupLatLng;
    protected LatLng dropoffLatLng;

    protected Integer originPolygonId;
    protected Integer destinationPolygonId;

    protected ProposalType proposalType;

    private LatLng dropoffStartLatLng, dropoffEndLatLng;


    private Optional<EmailVerificationAnnouncement> emailVerificationAnnouncement = Optional.empty();

    protected boolean bookingStarted = false;
    protected boolean destinationButtonsClickable = false;
    protected boolean hasDropoffHistory = true;
    protected boolean dropoffAddedToRequest = true;

    protected LocationType activeRoute = null;

    protected boolean bookingInProgress = false;
    volatile boolean stateUpdatePending = false;
    protected boolean cancelProposalShown = false;

    /**
     * Default delay, replaced through changeHeartbeatDelay once a proposal is accepted.
     */
    protected int heartbeatDelay = 30000;

    protected RideSearchState bookingParams = new RideSearchState();

    protected int passengerCount = 0;
    protected boolean forceSearch = false;
    protected boolean forceCancel = false;
    private BottomSheetState bottomSheetState = BottomSheetState.COLLAPSE;

    /**
     * Defaults to USD until a proposals response supplies its own currency code.
     */
    String currencyCode = Currency.getInstance(Locale.US).getCurrencyCode();

    protected interface ActionCallback {
        void onConfirm();
        void onNegative();
    }



    /**
     * Routes a request error to the auth handler or to an error dialog. The throw-and-catch
     * dispatches on the runtime type. The AuthError catch must stay above the APIError catch, or
     * Java rejects it as unreachable.
     */
    class ApiErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            // Rethrown so that each error type is handled by its own catch block
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(MapActivity.this, authError);
            } catch (APIError apiError) {
                MapActivity.this.showApiErrorDialog(apiError,
                        new ErrorDismissClickListener(this));
            }
        }
    }

    class ProposalResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse heartbeatResponse) {
            handleHeartBeatResponse(heartbeatResponse);
            notifyRideUpdate(heartbeatResponse, shouldUpdateMarkers);
        }
    }

    /**
     * Views are re-enabled and bookingRequest is cleared before dispatch, so every error type
     * leaves the booking screen usable again.
     */
    class BookFlowErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {

            log.debug("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();

            bookingRequest = null;

            // Rethrown so that each error type is handled by its own catch block
            try {
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(MapActivity.this, authError);
            } catch (TException tException) {
                // A TException with an empty message shows neither the trip state nor a dialog.
                if (!TextUtils.isEmpty(tException.getMessage())) {
                    showTripStateIfNeeded();
                    MapActivity.this.showErrorDialog((Throwable) tException,
                            (DialogInterface.OnClickListener) null);
                }
            } catch (APIError apiError) {
                showBookingError(null, null);
            }
        }
    }

    /**
     * Starts a proposal request for the current pickup and dropoff. Without a network connection
     * or without both points, it returns early and re-enables the top views, on dialog dismissal
     * in the first case.
     */
    protected void requestProposal2(String bookDialogPath) {

        BookingTracker.setBookDialogPath(bookDialogPath);

        // The previous proposal is cleared before any early return, so a stale id or type never
        // survives a new request.
        this.proposalId = null;
        this.proposalType = null;

        if (!NetworkUtils.isNetworkConnected(MapActivity.this)) {
            DialogUtils.showNoConnectionDialog(MapActivity.this, (dialog, which) -> {
                showRideSheetIfNotRiding();
                log.debug("BOOK_FLOW, Enable top view clicks 1");
                enableViewsAfterPickupDropoffSet();
            });
            return;
        }

        log.debug("requestProposal()");

        if (pickupLatLng == null || dropoffLatLng == null) {
            log.debug("BOOK_FLOW, Enable top view clicks 2");
            enableViewsAfterPickupDropoffSet();
            return;
        }

        // The mismatch check runs only when the recorded end point is still the current dropoff.
        // Both points are cleared afterwards, so each recorded pair is checked at most once.
        if (dropoffStartLatLng != null && dropoffEndLatLng != null && dropoffEndLatLng.equals(dropoffLatLng)) {
            double distance = SphericalUtil.computeDistanceBetween(dropoffStartLatLng, dropoffLatLng);

            // A dropoff that drifted past the threshold is reverse-geocoded and reported. A
            // geocoding failure still reports, with a null address.
            if (distance > RiderConstants.DROPOFF_MISMATCH_DISTANCE.intValue()) {

                AddressFinder addressFinder = new AddressFinder(MapActivity.this, new AddressFinderOptions(true));

                addressFinder.find(new AddressRequest(dropoffLatLng, AddressType.DROPOFF),
                        result -> reportDropoffLatLngMismatch(result.getAddress().getFullAddress()),
                        error -> reportDropoffLatLngMismatch(null)
                        );
            }
            dropoffStartLatLng = null;
            dropoffEndLatLng = null;
        }

        BookingTracker.setOrigin(originLatLng);
        getPickupDropoffController().setProposalRequested(true);

        // Drops the stored breakdown before saving the new passenger count, so the count is not
        // merged into a previous booking's data.
        pricingBreakdownRepository.drop();
        pricingBreakdownRepository.savePassengersCount(passengersController.getPassengersCount2());

        bookingParams.update(getPickupDropoffController(), pickupLatLng, dropoffLatLng);
        bookingParams.setPassengerCount(passengerCount);

        // These flags are read after bookingParams.update so they reflect the points just set.
        hasDropoffHistory = bookingParams.shouldAddPickupAddress();
        log.debug("1CLICK_STEP2, add pickup address = " + hasDropoffHistory + "; " + pickupLatLng);
        dropoffAddedToRequest = bookingParams.shouldAddDropoffAddress();
        log.debug("1CLICK_STEP2, add dropoff address = " + dropoffAddedToRequest + "; " + dropoffLatLng);

        // The request is sent only through the credentials callback.
        runWithCredentials(new ProposalRequestCallback(this));
    }


    /**
     * Wires the OK button to the given callback through PopupOkClickListener.
     */
    private DialogCallback showPopupDialog(PopupResponse popupResponse, ActionCallback callback) {
        return DialogUtils.showMessageDialog(this,
                popupResponse.getPopupHeader(),
                popupResponse.getPopupMessage(),
                getString(R.string.okay),
                new PopupOkClickListener(this, callback));
    }

    public void putProposalTrackingParams(Map<String, String> attributes, LatLng origin) {

        if (getGoogleMapController() != null) {
            // is_taxi_only is sent only when both the map controller and the origin exist.
            if (origin != null){
                attributes.put("is_taxi_only", getGoogleMapController().isTaxiOnly(origin) ? "True" : "False");
            }
        }

        attributes.put("is_generated_by_deeplink", String.valueOf(deeplink != null));
        // Outside kiosk mode the source is the literal string "NULL", not an absent value.
        String labSourceActual = FeatureFlags.KioskMode.isEnabled() ? "kiosk" : "NULL";
        attributes.put("source", labSourceActual);
        GeocodedAddress.StopLocation stopLocation = getParamsHolder().getGoogleLocationType(AddressType.DROPOFF);
        if (stopLocation != null){
            attributes.put("google_location_type", stopLocation.name());
        }
        if (originPolygonId != null){
            attributes.put("origin_polygon_id", String.valueOf(originPolygonId));
        }

        if (destinationPolygonId != null){
            attributes.put("destination_polyogn_id", String.valueOf(destinationPolygonId));
        }

        Analytics.logEventWithAttributes("requested ride - set pickup and drop off", MParticle.EventType.Transaction, attributes);

    }

    /**
     * Rounds to one decimal with DecimalFormat's default HALF_EVEN mode. For example, 5000 m /
     * 1609.344 is 3.1068, which returns 3.1.
     */
    private double distanceInMiles(LatLng src, LatLng dst) {
        DecimalFormat df = new DecimalFormat("#.#");
        double distanceInMeters = SphericalUtil.computeDistanceBetween(src, dst);
        // 1609.344 meters in a mile
        return Double.valueOf(df.format(distanceInMeters / 1609.344));
    }

    private void handleAcceptProposalResponse(@NonNull Credentials credentials,
                                              @NonNull AcceptProposalResponse response) {

        // In kiosk mode, a booking starts the wait-after-booking timer.
        if (FeatureFlags.KioskMode.isEnabled()) {
            KioskTimeoutManager.getInstance().startWaitAfterBookingTimer();
        }

        // Stores the response and marks the booking BOOKED before the proposal type decides which
        // path follows.
        getRideStateController().setAcceptProposalResponse(response);
        getBottomButtonsController().setBookingStatus(BookingStatus.BOOKED);

        if (rideController != null) {
            proposalType = rideController.getProposalType();
        }

        log.debug("HB_ISSUE, proposal_type = " + proposalType);
        // Posts a RideBookedEvent with a null ride id when the response has no ride details.
        ViaRiderApplication.getInstance().getEventBus().post(
                    new RideBookedEvent(response.getRideDetails() != null ?
                            response.getRideDetails().getRideId() : null));

        setMapGesturesEnabled(true);
        acceptProposalMessage = response.getAcceptProposalMessage();

        // Only a non-PENDING proposal, with forceSearch off, moves the screen into the
        // accepted-ride state. Otherwise this method only stores the response and collapses the
        // sheet.
        if (rideController != null && !rideController.getProposalType().equals(ProposalType.PENDING) && !forceSearch) {

            log.debug("BOOK_FLOW, cancel timer, IMMEDIATE type");

            resetViewsState();

            // Coordinates are overwritten only when the response has both origin and destination.
            // Otherwise the values chosen before booking are kept.
            if (response.getRideDetails() != null && response.getRideDetails().getRideInfo() != null &&
                    response.getRideDetails().getRideInfo().getOrigin() != null &&
                    response.getRideDetails().getRideInfo().getDestination() != null) {
                setOriginLatLng(LocationUtils.toLatLng(response.getRideDetails().getRideInfo().getOrigin()), "handleAcceptProposalResponse");
                pickupLatLng = LocationUtils.toLatLng(response.getRideDetails().getRideInfo().getPickup().getLocation());
                dropoffLatLng = LocationUtils.toLatLng(response.getRideDetails().getRideInfo().getDropoff().getLocation());
                destinationLatLng = LocationUtils.toLatLng(response.getRideDetails().getRideInfo().getDestination());
            }

            log.debug("ACCEPTED_PROPOSAL, AcceptProposalResponse handleAcceptedProposal: " + response.getRideSupplier());
            refreshBookingState(response.getRideDetails(), true, response.getRideSupplier(), false, null);

            log.debug("BOOK_FLOW, showCancelAcceptedRideButton");
            rideState = RideState.ACCEPTED_RIDE;


            if (response.getRideDetails() != null && response.getRideSupplier() != null) {
                log.debug("VanMarker: update markers");
                // Builds a heartbeat from only the UUID, ride details and supplier, so that
                // markers redraw from the accept response right away.
                HeartBeatResponse hbResponse = new HeartBeatResponse(
                        response.getUUID(), response.getRideDetails(), null,
                        null, null, null,
                        null, null, null,
                        response.getRideSupplier(), null, null,
                        null, null, null,
                        null, null, null);
                notifyRideUpdate(hbResponse, true);
            }

            // If the accepted-ride view is already showing, an important heartbeat is sent instead
            // of showing it again.
            if (!getAcceptedProposalController().isShown()) {
                getAcceptedProposalController().show();
            } else {
                log.debug("sendAcceptedProposalRequest sending important hearbeat");
                sendImportantHeartbeat(isDuringRide2());
            }

            // A non-empty accept message clears the pending message. Only an empty one goes on to
            // postBookProposal.
            if (!TextUtils.isEmpty(acceptProposalMessage)) {
                clearPendingMessage();
            } else {
                postBookProposal(credentials);
            }

            // Accepted rides poll at the battery mode interval when battery-efficient is on, and
            // at 10000 otherwise.
            if (BatteryModeManager.getInstance().isBatteryEfficient()) {
                changeHeartbeatDelay(BatteryModeManager.HeartbeatInterval.WFR_VAN_FAR.getDelay(), "Proposal Accepted Battery Efficient");
            } else {
                changeHeartbeatDelay(10000, "Proposal Accepted");
            }
        }

        // Runs on every path, including the PENDING and forceSearch paths.
        bottomSheetState = BottomSheetState.COLLAPSE;
    }

    public void setDropoffMarkerIcon(RideSupplier rideSupplier) {
        if (getGoogleMapController() != null) {

            // The switch throws NullPointerException on a null supplier. Suppliers not listed
            // leave the current dropoff icon unchanged.
            switch (rideSupplier) {
                case VIA:
                case VIA_PRIVATE:
                case FLEX:
                    getGoogleMapController().setDropoffIcon(
                            SeasonalConfigRepository.getInstance().getIcon(SeasonalIcon.DROPOFF_MARKER));
                    break;

                // Only VIA_EXPRESS gets its own dropoff marker. The other listed suppliers share
                // DROPOFF_MARKER.
                case VIA_EXPRESS:
                    getGoogleMapController().setDropoffIcon(
                            SeasonalConfigRepository.getInstance().getIcon(SeasonalIcon.VIA_EXPRESS_DROPOFF_MARKER));
                    break;

                case SHARED_TAXI:
                    getGoogleMapController().setDropoffIcon(SeasonalConfigRepository.getInstance().getIcon(SeasonalIcon.DROPOFF_MARKER));
                    break;
            }
        }
    }

    /**
     * Impressions are tracked on a new thread, off the caller's thread. currencyCode is replaced
     * on that thread before any impression reads it.
     */
    public void handleProposalsResponse(final ProposalsResponse response, String googleAddress) {

        new Thread(() -> {
            currencyCode = response.getCurrencyCode();

            String activeProposalDoEtaExperimentName = new ABTestingRepository(this).
                    getABStringVariable("proposalDropoffETA");
            // Position follows list order, starting at 0.
            int proposalPosition = 0;
            // A proposal list takes priority. A single proposal is tracked only when there is no
            // list and it carries an id, and it is always reported at position 0.
            if(response.getProposals() != null) {
                for (ProposalEntry proposal : response.getProposals()) {
                    // Counts as QR only if the van has a QR code and the badge is displayed. A
                    // missing badge flag counts as false.
                    boolean isQr = SafeCall.of(() -> proposal.getProposal().getRideInfo().getVanInfo().getQrCode()).isPresent();
                    Boolean isQrBadgeDisplayed = SafeCall.getOrDefault(() -> proposal.getProposal().isQrBadgeDisplayed(), false);
                    trackProposalImpression(proposal.getProposal(), proposal.getRideSupplier(), proposal.isWav(), proposal.getProposal().isLowEmission(), proposal.getDoEtaInfo() != null ? proposal.getDoEtaInfo().isDoEtaPredicatedByAlgo() : null, proposal.getDoEtaInfo() != null ? proposal.getDoEtaInfo().getDoEtaTexts() : null, activeProposalDoEtaExperimentName, proposalPosition, isQr && isQrBadgeDisplayed);
                    proposalPosition++;
                }
            } else if(response.getProposal() != null && response.getProposal().getProposalId() != null) {
                log.debug("MPARTICLE_CHECK, is single proposal");
                trackProposalImpression(response.getProposal(), response.getRideSupplier(), false, false, null, null, null, 0, false);
            }
        }).start();
    }

    private void confirmCancelProposal(@Nullable final ResultCallback<Boolean> callback) {
        log.debug("BOOK_FLOW, confirm cancel proposal");

        // On "yes", in-flight proposal and validation requests are cancelled and all proposal
        // state is reset before the callback gets true. On "no", only bookingInProgress is
        // cleared. cancelProposalShown stays as it was, and the callback gets false.
        cancelProposalDialog = DialogUtils.showConfirmationDialog(this, getString(R.string.proposal_cancelled),
                getString(R.string.yes), (dialogInterface, i) -> {

                    log.debug("BOOK_FLOW, confirm cancel proposal: confirmed.");

                    if (proposalRequest != null) {

                        log.debug("CHECK_DO_ISSUE, Cancel ProposalRequest, isCancelled = " + proposalRequest.isCancelled()
                                + ", isExecuted = " + proposalRequest.isExecuted());

                        proposalRequest.cancel();
                    }

                    if (rideSession != null) {

                        log.debug("CHECK_DO_ISSUE, Cancel ValidatePrescheduledRecurringSeriesRideRequest, isCancelled = " + rideSession.isCancelled()
                                + ", isExecuted = " + rideSession.isExecuted());
                        rideSession.cancel();
                    }

                    proposalId = null;
                    proposalType = null;
                    getBottomButtonsController().resetState();

                    log.debug("BOOK_FLOW, cancel timer 5");
                    // rideController is dereferenced here, so this dialog expects it to be set.
                    rideController.cancelTimer();

                    showRideSheet();

                    bookingInProgress = false;
                    cancelProposalShown = false;

                    if (callback != null) {
                        callback.onResult(true);
                    }

                }, getString(R.string.no), (dialogInterface, i) -> {

                    log.debug("BOOK_FLOW, confirm cancel proposal: declined.");
                    bookingInProgress = false;
                    if (forceCancel) {
                        showRideSheetIfNotRiding();
                    }
                    if (callback != null) {
                        callback.onResult(false);
                    }

                }, false);

    }

    public void onDestinationChanged(AddressEntity addressEntity) {

        String dropoffMarkerLocation = getString(R.string.dropoff_marker_location);

        // The placeholder label means no real destination, so the stored destination is cleared
        // and only the label is shown.
        if (dropoffMarkerLocation.equals(addressEntity.getFullAddress())) {
            clearDestinationAddress();
            getPickupDropoffController().setDestinationText(dropoffMarkerLocation);
        } else {
            destinationAddress = addressEntity.getFullAddress();
            destinationShortAddress = addressEntity.getShortAddress();
            addressLine3 = addressEntity.getProposalAddress();

            log.debug("ADDRESS_ISSUES, destination = " + destinationAddress + ", destinationShort = " + destinationShortAddress + ", destinationForProposal = " + addressLine3);

            getPickupDropoffController().setDestinationText(destinationAddress);
        }

        // Pushes the destination into an active proposal so it matches what is displayed.
        if (rideController.isActive()) {
            rideController.setDestinationForProposal(addressLine3);
            syncMapPresenter();
        }
    }

    private void trackProposalImpression(Proposal proposal, RideSupplier rideSupplier, boolean isWav,
                                         boolean isLowEmission, Boolean isDoEtaPredicatedByAlgo, List<DoEtaText> doEatTextList,
                                         String activeProposalDoEtaExperimentName, int proposalPosition, boolean isQr) {

        long currentTimestamp = System.currentTimeMillis();

        Map<String, String> attributes = new HashMap<>();
        attributes.put("proposal_id", String.valueOf(proposal.getProposalId()));
        if (rideSupplier != null) {
            attributes.put("ride_supplier", String.valueOf(rideSupplier.name().toLowerCase()));
        }
        Double puEtaTime = proposal.getRideInfo().getPickup().getEtaTime();
        if (puEtaTime != null) {
            // ETA is in seconds; the difference is converted to minutes
            long diff = puEtaTime.longValue() * 1000L - currentTimestamp;

            double min = diff / 60000.0;
            String etaTime = String.format(Locale.ENGLISH, getResources().getString(R.string.proposal_pu_eta_formatter), min);
            attributes.put("pu_eta", etaTime);

            log.debug("CHECK_TIME, current = " + currentTimestamp + ", puETA = " + puEtaTime + ", min = " + etaTime + ", str = " + proposal.getRideInfo().getPickup().getEtaDescription());
        }

        attributes.put("walking_distance", String.valueOf(proposal.getRideInfo().getPickup().getWalkingDistanceInMeters()));
        if (!TextUtils.isEmpty(proposal.getRideInfo().getTollRoadText())) {
            attributes.put("toll_cost", proposal.getRideInfo().getTollRoadText());
        }
        attributes.put("is_qr",isQr ? "Yes" : "No");
        attributes.put("is_wav", isWav ? "True" : "False");
        attributes.put("ride_cost", String.valueOf(getRideCostAsDouble(proposal.getRideInfo())));
        attributes.put("ride_cost_currency", currencyCode);
        attributes.put("proposal_position", String.valueOf(proposalPosition));

        // Original price is in cents and is truncated to an int before dividing, so 1250 becomes
        // 12.5. SafeCall leaves the attribute out when any link of the chain is null.
        Optional<Double> originalPrice = SafeCall.of(() -> proposal.getRideInfo().getOriginalPrice().intValue() / 100.0);
        if (originalPrice.isPresent()) {
            attributes.put("original_ride_cost", String.valueOf(originalPrice.get()));
        }
        attributes.put("lp_proposal_original_price", (new ABTestingRepository(this).
                isABBooleanEnabled("proposalOriginalPrice")) ? "Yes" : "No");
        attributes.put("is_low_emission", (isLowEmission) ? "Yes" : "No");

        if (!TextUtils.isEmpty(activeProposalDoEtaExperimentName)) {
            // Only the first DO ETA text whose name matches the active experiment is reported.
            if (doEatTextList != null && !doEatTextList.isEmpty()) {
                for (DoEtaText doEatText : doEatTextList) {
                    if (doEatText.getName().equals(activeProposalDoEtaExperimentName)) {
                        attributes.put("do_eta_key", activeProposalDoEtaExperimentName);
                        attributes.put("do_eta_value", doEatText.getText());
                        break;
                    }
                }
            }
        }

        if (isDoEtaPredicatedByAlgo != null)
            attributes.put("is_do_eta_predicted_by_algo", isDoEtaPredicatedByAlgo ? "True" : "False");

        // Reported as "No" when there is no rideController.
        attributes.put("is_prescehduled", (rideController != null) && rideController.isPrescheduled() ? "Yes" : "No");

        Analytics.logEventWithAttributes("proposal_impression", MParticle.EventType.Other, attributes);
    }

    private void handleAcceptedProposal(RideDetails rideDetails,
                                        RideSupplier rideSupplier,
                                        boolean isWav,
                                        Boolean doEtaPredicatedByAlgo) {

        if (rideDetails != null && rideDetails.getRideId() != null) {
            log.debug( "handleAcceptedProposal saving ride Id: " + rideDetails.getRideId());
            // The ride id is saved before any UI work, so it is stored even if later steps fail.
            rideIdRepository.save(rideDetails.getRideId());
        }

        if (rideDetails != null) {

            RideInfo rideInfo = rideDetails.getRideInfo();

            RideLocation dropoff = rideInfo.getDropoff().getLocation();

            LatLng dropoffPosition;
            // Falls back to the dropoff chosen before booking when the ride details carry no
            // dropoff coordinates.
            if (dropoff != null && dropoff.getLatlng() != null) {
                dropoffPosition = new LatLng(dropoff.getLatlng().getLat(), dropoff.getLatlng().getLng());
            } else {
                dropoffPosition = dropoffLatLng;
            }

            log.debug("ACCEPTED: dropoffPosition = " + dropoffPosition);

            if (dropoffPosition != null && getGoogleMapController() != null) {
                getGoogleMapController().showDropoffMarker(dropoffPosition);
            }

            Integer qrCode = SafeCall.getOrNull(() -> rideInfo.getVanInfo().getQrCode());

            getAcceptedProposalController().bind(rideInfo, rideSupplier,
                    this, rideDetails.getRideId(), rideDetails.isShowMaskedPhone(), isWav, doEtaPredicatedByAlgo, qrCode,
                    callback -> MapActivity.this.requestCameraPermission(callback));

            // Each camera prompt is shown at most once, because its flag is set before the
            // request. The first prompt comes after booking. A later one comes before boarding,
            // only after a van-is-here timestamp exists, and that one turns QR scanning off once
            // it answers.
            if(qrCode != null) {
                if(!PermissionHelper.isCameraDialogShownAfterBooking()) {
                    PermissionHelper.setCameraDialogShownAfterBooking(true);
                    MapActivity.this.requestCameraPermission(is -> {});
                } else if(!PermissionHelper.isCameraDialogShownBeforeBoarding() && rideDetails.getVanIsHereNotificationTs() > 0) {
                    PermissionHelper.setCameraDialogShownBeforeBoarding(true);
                    MapActivity.this.requestCameraPermission(is -> getAcceptedProposalController().setQrScanEnabled(false));
                }
            }

            setRideType(rideSupplier);

            updateRideSupplierUi(rideSupplier);

            RideLocation pickupLocation = rideInfo.getPickup().getLocation();

            LatLng pickupPosition;

            if (getGoogleMapController() != null) {

                // Same fallback for pickup, to pickupLatLng.
                if (pickupLocation != null && pickupLocation.getLatlng() != null) {
                    pickupPosition = new LatLng(pickupLocation.getLatlng().getLat(), pickupLocation.getLatlng().getLng());

                } else {
                    pickupPosition = pickupLatLng;
                }

                getGoogleMapController().showPickupMarker(pickupPosition, rideSupplier, isDuringRide2());

                // Only an explicit zero seconds-to-no-show flags the issue. A null value counts as
                // no issue.
                updateAcceptedRideIssue(rideInfo.getSecondsToNoShow() != null
                        && rideInfo.getSecondsToNoShow() == 0);

                onAcceptedRideDisplayed();
            }

        }

        // If binding did not leave the accepted-ride view showing, map ride mode and accepted
        // state are reset.
        if (!getAcceptedProposalController().isShown()) {
            log.debug("TRACKING_WAIT_FOR_RIDE, getGoogleMapController().resetRideMode()");
            getGoogleMapController().resetRideMode();
            resetAcceptedProposal();
        }
    }

    @Override
    public void onAddressSelected(SuggestionItem item) {
        super.onAddressSelected(item);
        disableMapOverlay();
    }

    @Override
    protected void onCameraPositionChanged(CameraPosition position) {
        super.onCameraPositionChanged(position);
        getPickupDropoffController().setCameraMoved(true);
    }

    /**
     * Origin is set again after setPickUp(true), so it ends equal to pickupLatLng.
     */
    private void setPickupFromManualSelection(ManualSelectionOption option, ManualSelectionGroup group) {
        setOriginLatLng(new LatLng(option.getLatlng().getLat(), option.getLatlng().getLng()), "setPickupFromManualSelection");
        pickupLatLng = new LatLng(option.getLatlng().getLat(), option.getLatlng().getLng());
        getPickupDropoffController().setPickupText(group.getLabel() + ", " + option.getLabel());
        log.debug("1CLICK_STEP2, Try to set pickup, selectedManualSelectionDialog");
        // Marks the pickup as manually chosen before setPickUp(true) runs.
        manualPickupSelected = true;
        setPickUp(true);
        setOriginLatLng(pickupLatLng, "setPickupFromManualSelection (mPickupLatLng)");
    }

}
