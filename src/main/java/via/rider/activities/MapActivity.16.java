package via.rider.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.components.DialogCallback;
import via.rider.components.InRideLocationButton;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.controllers.BottomButtonsController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.PrebookedController;
import via.rider.controllers.RideMarkerPresenter;
import via.rider.dialog.ActionDialog;
import via.rider.dialog.PreScheduleConfirmationDialog;
import via.rider.dialog.TravelReasonDialog;
import via.rider.eventbus.event.AddressSelectedEvent;
import via.rider.eventbus.event.JourneyCountEvent;
import via.rider.fragments.MapFragment;
import via.rider.frontend.callbacks.ErrorListener;
import via.rider.frontend.callbacks.ResponseListener;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.charge.RideCharge;
import via.rider.frontend.entity.client.AddressLookup;
import via.rider.frontend.entity.location.RideLocation;
import via.rider.frontend.entity.location.RouteEntity;
import via.rider.frontend.entity.location.WhitelistLocation;
import via.rider.frontend.entity.nonce.RequestReason;
import via.rider.frontend.entity.payment.PaymentNonce;
import via.rider.frontend.entity.ride.ConfirmationType;
import via.rider.frontend.entity.ride.DirectionsEntity;
import via.rider.frontend.entity.ride.LocationDetails;
import via.rider.frontend.entity.ride.ProductEntity;
import via.rider.frontend.entity.ride.ProposalDetails;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.entity.ride.schedule.GroupMetadata;
import via.rider.frontend.entity.ride.schedule.RidePricingDescriptor;
import via.rider.frontend.entity.ride.schedule.RideSearchDescriptor;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PrescheduledRideError;
import via.rider.frontend.error.PrescheduledRideOverbookingError;
import via.rider.frontend.error.PrescheduledRideTimeslotError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.BookPrescheduledRecurringRideRequest;
import via.rider.frontend.request2.TravelReasonsRequest;
import via.rider.frontend.request.ValidateRecurringPreScheduledRideRequest;
import via.rider.frontend.request.params.TravelReasonsParams;
import via.rider.frontend.response.PrescheduledBookResponse;
import via.rider.frontend.response.ProposalsResponse;
import via.rider.frontend.response.RecurringSeriesBookResponse;
import via.rider.frontend.response.StatusResponse;
import via.rider.listeners.AddressEventListener;
import via.rider.listeners.ApiAvailableTask;
import via.rider.listeners.ApiRetrofitClient;
import via.rider.listeners.ResultCallback;
import via.rider.listeners.RouteListener;
import via.rider.managers.RideChargesManager;
import via.rider.model.AddressEntity2;
import via.rider.model.AddressType;
import via.rider.model.MarkerType;
import via.rider.model.Place;
import via.rider.model.RideSearchState;
import via.rider.model.RideState;
import via.rider.model.SavedPlace;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentDetails;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.TravelReasonRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.Analytics;
import via.rider.util.DialogUtils;
import via.rider.util.DropoffTapMatcher;
import via.rider.util.Logger;
import via.rider.util.OptionalValue;
import via.rider.util.UiUtils;

public class MapActivity extends AddressSearchActivity implements ApiRetrofitClient, MapFragment.MapPreparationListener, ApiAvailableTask, RouteListener, AddressEventListener {

    protected static final Logger log = Logger.get(MapActivity.class);
    protected PickupDropoffPresenter pickupController;
    protected PrebookedController rideController;
    protected View contentView;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected InRideLocationButton inRideLocationButton;
    protected ABTestingRepository abTestingRepository;
    protected RideMarkerPresenter passengersController;
    private ZoomTrackingRepository zoomTrackingRepository;
    RideFeedbackRepository rideFeedbackRepository;
    protected DialogCallback cancelProposalDialog;
    List<ProductEntity> availableProducts;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    private RideChargesManager heartbeatScheduler;
    TravelReasonRepository travelReasonRepository;
    @Nullable
    protected LatLng destinationLatLng;
    protected String pickupAddress;
    protected String destinationAddress;
    protected Long proposalId;
    double distanceTravelled;
    boolean manualPickupSelected;
    protected LatLng pickupLatLng;
    boolean destinationFromGps;
    protected LatLng dropoffLatLng;
    protected WhitelistLocation pickupLocation;
    protected WhitelistLocation dropoffLocation;
    protected ViaDrawerLayout drawerLayout;
    private OptionalValue<String> destinationAddresses = OptionalValue.empty();
    private boolean stateRestored = false;
    protected boolean bookingStarted = false;
    MarkerType activeLocationType = MarkerType.PICKUP;
    protected RouteEntity activeRoute = null;
    protected boolean bookingInProgress = false;
    protected boolean bookingInProgress2 = false;
    protected boolean prescheduleBookingInProgress = false;
    protected RideSearchState bookingParams = new RideSearchState();
    protected boolean awaitingProposal = false;
    protected boolean forceCancel = false;

    protected interface ActionCallback {

        void onConfirm();

        void onNegative();
    }

    class ApiErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError e) {
            try {
                // Rethrowing the error lets the catch clauses pick a handler by its runtime type.
                // The narrower AuthError clause has to stay above the APIError one, because Java
                // rejects a catch clause that an earlier broader clause already covers.
                throw e;
            } catch (AuthError e0) {
                AuthErrorHandler.handle(MapActivity.this, e0);
            } catch (APIError ce) {
                MapActivity.this.showError(ce, new ApiErrorDialogClickListener(this));
            }
        }
    }

    class StatusResponseListener implements ResponseListener<StatusResponse> {
        @Override
        public void onResponse(StatusResponse response) {
            MapActivity.this.handleStatusResponse(response);
            MapActivity activity = MapActivity.this;
            activity.updateStatus(response, activity.currentStatusSource);
        }
    }

    private class BookPrescheduledRideListener implements ResponseListener<PrescheduledBookResponse> {
        @Override
        public void onResponse(PrescheduledBookResponse type) {
            log.debug("OnBookPrescheduledRideResponseListener.onResponse()");

            // A null response, a missing map controller or no selected schedule is each routed to
            // the preschedule error path with a bare APIError.
            if (type == null || getMapController() == null || rideController.getSelectedSchedule() == null) {
                new PrescheduleErrorListener().onErrorResponse(new APIError());
            } else {
                // The prescheduled booking result is rewrapped as a ProposalsResponse so the
                // regular booking listener can handle it. Only the UUID, proposal and pricing
                // message come from the server. The currency code is always that of Locale.US,
                // which is "USD".
                ProposalsResponse pricingProposalResponse = new ProposalsResponse(type.getUUID(), type.getProposal(), null, null, type.getPricingMessage(), Currency.getInstance(Locale.US).getCurrencyCode(), 0, null, null);
                new BookRideResponseListener().onResponse(pricingProposalResponse);
            }
        }
    }

    class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            log.debug("BOOK_FLOW, Enable top view clicks 19");
            enableTopViewClicks();

            dropoffLocation = null;
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (TException e) {
                // A TException with an empty message shows no dialog and does not hide the
                // progress dialog. Only the top-view clicks and the cleared dropoffLocation above
                // take effect.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    hideProgressDialog();
                    showError(e, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError apiError) {
                showBookingErrorDialog(null, null);
            }
        }
    }

    private void bookPrescheduledRecurringRide(
            String travelNote,
            @NonNull Date pickupStartTime,
            @NonNull Date pickupEndTime,
            @NonNull Date repeatUntilTime
    ) {
        log.debug("BOOK_FLOW, cancel timer 12, BookPrescheduledRecurringRideRequest");
        cancelProposalTimer();

        prescheduleBookingInProgress = true;
        Credentials rideCredit = getCredentials();
        Long rideId = getRideId();
        // Epoch milliseconds become whole seconds by integer division, which truncates. For
        // example, 90_500 ms becomes 90 s.
        Long startSeconds = pickupStartTime.getTime() / 1000;
        Long endSeconds = pickupEndTime.getTime() / 1000;
        GroupMetadata groupMetadata = new GroupMetadata(startSeconds, endSeconds, travelNote);
        RideLocation pickupRideLocation = createRideLocation(
                pickupLatLng,
                TextUtils.isEmpty(pickupAddress) ? rideController.getPickupAddress() : pickupAddress,
                manualPickupSelected
        );
        RideLocation dropoffRideLocation = createRideLocation(
                dropoffLatLng,
                TextUtils.isEmpty(destinationAddress) ? rideController.getDropoffAddress() : destinationAddress,
                destinationFromGps
        );
        Integer passengerCount = passengersController.getPassengersCount();
        RidePricingDescriptor ridePricingDescriptor = rideController.getSelectedSchedule().getPricingDescriptor();
        List<RideCharge> rideCardCharges = heartbeatScheduler.getCharges(this);
        String lastTravelReason = travelReasonRepository.getLastTravelReason();
        RideSearchDescriptor rideSearchDescriptor = new RideSearchDescriptor(
                pickupRideLocation,
                dropoffRideLocation,
                passengerCount,
                ridePricingDescriptor,
                rideCardCharges,
                lastTravelReason);
        Long repeatUntilTimeSeconds = repeatUntilTime.getTime() / 1000;
        AddressLookup addressLookup = getAddressLookup();
        ResponseListener<RecurringSeriesBookResponse> responseListener = response -> {
            log.debug("BookPrescheduledRecurringSeriesRideRequest response = " + response);
            prescheduleBookingInProgress = false;
            getBottomButtonsController().reset();
            bookingInProgress = false;
            if (response != null) {
                // The JourneyCountEvent is posted only when the series reports at least one ride.
                if (response.getPrescheduledRecurringSeriesRides() != null && response.getPrescheduledRecurringSeries().getRidesNumber() > 0) {
                    ViaRiderApplication.getInstance().getEventBus().post(new JourneyCountEvent(response.getPrescheduledRecurringSeries().getRidesNumber()));
                }
                log.debug("OnBookPrescheduledRideResponseListener.onResponse() showing scheduled ride details");
                if (getMapController() != null) {
                    // The passenger count goes back to 1 for the next booking, but only while a
                    // map controller exists.
                    passengersController.setPassengersCount(1);
                }
                // Charges are cleared so they do not carry over into the next booking.
                heartbeatScheduler.setCharges(null);
                hideProgressLayout();
                rideState = RideState.NONE;
                setBookingProgressVisible(false);
                hideBookingProgress();
                // With no title, the series details open at once. With a title, the confirmation
                // dialog shows first, and the details open on dismissal only when the confirmation
                // type is RESERVED.
                if (TextUtils.isEmpty(response.getTitle())) {
                    showRecurringRideDetails(null, pickupStartTime, response.getPrescheduledRecurringSeries(), response.getPrescheduledRecurringSeriesRides(), "book_ride");
                } else {
                    Dialog dialog = new PreScheduleConfirmationDialog(this, response);
                    dialog.setOnDismissListener(di -> {
                        if (ConfirmationType.RESERVED.equals(response.getConfirmationType())) {
                            showRecurringRideDetails(null, pickupStartTime, response.getPrescheduledRecurringSeries(), response.getPrescheduledRecurringSeriesRides(), "book_ride");
                        }
                    });
                    dialog.show();
                    logPrescheduleImpression(response);
                }
            }
        };
        ErrorListener errorListener = error -> {
            prescheduleBookingInProgress = false;
            getBookingAnalytics().logBookingFailure(error);
            getBookingAnalytics().logError(error);
            log.debug("BOOK_FLOW, Enable top view clicks 21");
            enableTopViewClicks();
            pickupController.refresh();
            getMapController().setBookingMode(false);
            bookingInProgress = false;
            MapFragment fragment = mapFragment;
            if (fragment != null) {
                fragment.setClickable(true);
            }
            setBookingProgressVisible(false);
            hideBookingProgress();
            // The three prescheduled-ride error types reset the preschedule flow once the dialog
            // is clicked. Every other error resets the whole booking flow.
            if (error instanceof PrescheduledRideError || error instanceof PrescheduledRideOverbookingError || error instanceof PrescheduledRideTimeslotError) {
                DialogUtils.showErrorDialog(this, error.getMessage(), (dialog, which) -> resetPrescheduleFlow());
            } else {
                showError(error, (dialog, which) -> resetBookingFlow());
            }
        };

        BookPrescheduledRecurringRideRequest bookPrescheduledRecurringRideRequest = new BookPrescheduledRecurringRideRequest(rideCredit, rideId, groupMetadata, rideSearchDescriptor, repeatUntilTimeSeconds, addressLookup, responseListener, errorListener);
        bookPrescheduledRecurringRideRequest.send();
    }

    private void logPrescheduleImpression(RecurringSeriesBookResponse response) {
        // RESERVED logs the confirmation impression, and any other confirmation type, including
        // null, logs the reservation impression.
        String eventName = ConfirmationType.RESERVED.equals(response.getConfirmationType()) ? "prescheduled_ride_confirmation_impression" : "prescheduled_ride_reservation_impression";
        Map<String, String> eventData = new HashMap<String, String>();
        eventData.put("origin", "book_ride");

        // Each timestamp key is added only when its value is non-null, so absent values are left
        // out of the event rather than sent as "null".
        if (response.getPickupStartTimestamp() != null) {
            eventData.put("pickup_start_time", String.valueOf(response.getPickupStartTimestamp()));
        }

        if (response.getPickupEndTimestamp() != null) {
            eventData.put("pickup_end_time", String.valueOf(response.getPickupEndTimestamp()));
        }

        if (response.getDropoffStartTimestamp() != null) {
            eventData.put("dropoff_start_time", String.valueOf(response.getDropoffStartTimestamp()));
        }

        if (response.getDropoffEndTimestamp() != null) {
            eventData.put("dropoff_end_time", String.valueOf(response.getDropoffEndTimestamp()));
        }

        if (response.getPrescheduledRecurringSeries() != null) {
            eventData.put("preschedule_request_id", String.valueOf(response.getPrescheduledRecurringSeries().getId()));
        }

        Analytics.logEventWithAttributes(eventName, MParticle.EventType.Other, eventData);
    }

    @Override
    public void onSuggestedAddressSelected(AddressSelectedEvent event) {
        if (event != null && event.isValid()) {
            SavedPlace savedPlace = event.getPlace();
            LatLng latLng = new LatLng(savedPlace.getLatitude(), savedPlace.getLongitude());
            // Look up a whitelisted location off the main thread, then handle the selection on the main thread
            f.b.o.a((f.b.q<OptionalValue<WhitelistLocation>>) emitter -> {
                emitter.a(OptionalValue.ofNullable(findWhitelistLocation(latLng)));
            }).b(f.b.g.b_2.a()).a(f.b.a.b.b_2.a()).f(location -> handleSuggestedAddress(location.isPresent() ? location.get() : null, event));
        }
    }

    private void handleSuggestedAddress(WhitelistLocation loc, AddressSelectedEvent event) {
        boolean isManual;
        boolean isAddress;
        Place selectedAddress = event.getPlace();
        int suggestionIndex = selectedAddress.getIndex();
        isManual = event.isManual();
        isAddress = event.isAddress();
        // A suggestion counts as predefined only when it is neither manual nor an address.
        boolean isPredefined = !isManual && !isAddress;
        LatLng addressLatLng = new LatLng(selectedAddress.getLatitude(), selectedAddress.getLongitude());

        log.debug("suggestedAddressEvent: " + event);
        // The exact flag is stored only for the marker type being edited, and the other side's
        // flag is kept.
        switch (activeLocationType) {
            case PICKUP:
                manualPickupSelected = event.isExact();
                break;
            case DROPOFF:
                destinationFromGps = event.isExact();
                break;
            default:
                break;
        }

        // The whitelist label is shown only for address events whose lookup returned a manual
        // whitelist selection. Otherwise the short address is used, falling back to the full
        // address when it is empty.
        if (event.isAddress() && isManualWhitelistSelected(loc)) {
            showAddressLabel(loc.getLabel());
        } else {
            showAddressLabel(TextUtils.isEmpty(selectedAddress.getShortAddress()) ? selectedAddress.getAddress() : selectedAddress.getShortAddress());
        }

        log.debug("Address Suggestions: Center on location: " + addressLatLng);
        // When the bottom selection is DROPOFF, dropoffLocation takes the lookup result, which is
        // null when no whitelist location matched.
        if (getBottomButtonsController().getSelection() == BottomButtonsController.Selection.DROPOFF) {
            dropoffLocation = loc;
        }

        // A manual selection locks the pickup and dropoff buttons. Any other selection disables
        // the pin and, when a map layer exists, registers an AddressSelectionMapCallback.
        if (isManual) {
            log.debug("BOOK_FLOW, activity result, setPickupDropoffButtonsClickable = false");
            getBottomButtonsController().setPickupDropoffButtonsClickable(false);
        } else {
            getMapController().setPinEnabled(false);
            if (getMapLayer() != null) {
                getMapLayer().addMapCallback(new AddressSelectionMapCallback(this));
            }
        }

        log.debug("1CLICK_STEP2, Search with result");
        pickupController.onAddressSearched();

        String addressMainText = selectedAddress.getAddress();
        String addressTitle = TextUtils.isEmpty(selectedAddress.getName()) ? addressMainText : selectedAddress.getName();

        String localAddress = null;
        if (MarkerType.PICKUP.equals(activeLocationType)) {
            getAddressTypeController().setAddressType(AddressType.PICKUP);
            applyPickupLocation(new AddressEntity2(addressMainText, addressTitle, addressTitle));
            localAddress = pickupAddress;
        } else if (MarkerType.DROPOFF.equals(activeLocationType)) {
            // The POI is looked up before onDestinationChanged so the timetable check below uses
            // the tapped coordinates.
            PoiEntity poiEntity = getMapLayer().findPoi(addressLatLng);
            getAddressTypeController().setAddressType(AddressType.DROPOFF);
            onDestinationChanged(new AddressEntity2(addressMainText, addressTitle, addressTitle));
            localAddress = destinationAddress;

            if (DropoffTapMatcher.matches(poiEntity, "public_transit_timetable")) {
                openPublicTransitTimetable(poiEntity);
                // A transit-timetable stop hands off to the timetable screen and returns here, so
                // the map update, selection tracking, search-box analytics, setAddressSelected and
                // the bottom-button sync below never run for it.
                return;
            }
        }
        // This copy is effectively final so the createLocation callback can capture it.
        final String finalActiveAddress = localAddress;

        getMapController().update();

        log.debug("GEOCODER_CHECK 1, mDestinationAddress = " + destinationAddress);
        // When a route is already on screen, an address event only re-frames origin and
        // destination, and selection tracking happens immediately.
        if (getMapController().isRouteShown() && event.isAddress()) {
            showOriginAndDestination(addressLatLng);
            bookingParams.trackSelection(isManual, isAddress, isPredefined, suggestionIndex, activeLocationType);
        } else {
            if (getMapController().isRouteShown()) {
                getMapController().setRouteShown(false);
                getMapLayer().clearRoute();
                restoreMapControls();

                // After 150 ms the passenger container becomes VISIBLE (0). The button is set to
                // INVISIBLE (4) when there is no map layer or its passengers button is disabled.
                UiUtils.postDelayed(() -> {
                    passengersController.setContainerVisibility(0);
                    passengersController.setButtonVisibility(getMapLayer() == null || !getMapLayer().isPassengersButtonEnabled() ? 4 : 0);
                }, 150L);
            }

            // Manual whitelist selections are shown with a wider zoom than regular addresses
            int zoomLevel = loc != null && loc.isManualWhitelistSelection() ? 13 : 17;
            boolean finalIsPredefined = isPredefined;
            // Selection tracking and the manual pickup/dropoff update wait until createLocation
            // has placed the location.
            createLocation(addressLatLng, finalActiveAddress, true, zoomLevel, () -> {
                bookingParams.trackSelection(isManual, isAddress, finalIsPredefined, suggestionIndex, activeLocationType);
                if (isManual) {
                    log.debug("1CLICK_STEP2, onActivityResult");
                    setPickupDropoff(addressLatLng, finalActiveAddress);
                }
                getMapController().onLocationSet();
                updateForLocation(getMapLayer().getCenter());
            });
        }

        if (event.getPlace() != null) {
            // Analytics are logged on a separate thread so the map flow here is not held up.
            new Thread(() -> {
                HashMap<String, String> analyticsData = new HashMap<>();
                analyticsData.put("last_address_input", event.getLastInput());
                analyticsData.put("address_selected", event.getPlace().getAddress());

                // The direction is dropoff if either the marker type or the bottom selection says
                // so. used_suggestion is "1" only when the marker type itself matches.
                if (activeLocationType.equals(MarkerType.DROPOFF) || getBottomButtonsController().getSelection().equals(BottomButtonsController.Selection.DROPOFF)) {
                    analyticsData.put("direction", "dropoff");
                    analyticsData.put("used_suggestion", activeLocationType.equals(MarkerType.DROPOFF) ? "1" : "0");
                    Analytics.logEventWithAttributes("search_box", MParticle.EventType.Transaction, analyticsData);
                } else if (activeLocationType.equals(MarkerType.PICKUP) || getBottomButtonsController().getSelection().equals(BottomButtonsController.Selection.PICKUP)) {
                    analyticsData.put("direction", "pickup");
                    analyticsData.put("used_suggestion", activeLocationType.equals(MarkerType.PICKUP) ? "1" : "0");
                    Analytics.logEventWithAttributes("search_box", MParticle.EventType.Transaction, analyticsData);
                }
            }).start();
        }

        setAddressSelected(true);

        // The bottom selection is synced to the marker type being edited, and anything other than
        // DROPOFF counts as PICKUP.
        getBottomButtonsController().setSelection(activeLocationType.equals(MarkerType.DROPOFF) ? BottomButtonsController.Selection.DROPOFF : BottomButtonsController.Selection.PICKUP);
    }

    private void openPublicTransitTimetable(PoiEntity poiEntity) {
        // The destination and the dropoff both take the POI's position before the timetable opens,
        // and its result returns under request code 15.
        destinationLatLng = poiEntity.getLatLng();
        dropoffLatLng = poiEntity.getLatLng();
        startActivityForResult(PublicTransportTimetableActivity.createIntent(this, poiEntity), 15);
    }

    private ValidateRecurringPreScheduledRideRequest createBookRideRequest(
            Credentials rideCredit,
            AddressEntity2 currentDropoffLocation,
            final DirectionsEntity directions,
            String origin
    ) {
        Long pickupTime;
        Long dropoffTime;
        Long repeatUntilTime;
        // Without a selected schedule, the pickup, dropoff and repeat-until times are all null.
        if (rideController != null && rideController.getSelectedSchedule() != null) {
            RideSchedule schedule = rideController.getSelectedSchedule();
            pickupTime = schedule.getStartTime() != null ? Long.valueOf(schedule.getStartTime().getTime() / 1000) : null;
            dropoffTime = schedule.getEndTime() != null ? Long.valueOf(schedule.getEndTime().getTime() / 1000) : null;
            // A schedule with no repeat-until date uses the current time in seconds.
            repeatUntilTime = schedule.getRepeatUntil() != null ? schedule.getRepeatUntil().getTime() / 1000 : new Date().getTime() / 1000;
        } else {
            pickupTime = dropoffTime = repeatUntilTime = null;
        }
        Long rideId = getRideId();
        GroupMetadata groupMetadata = new GroupMetadata(pickupTime, dropoffTime, origin);
        RideLocation pickupRideLocation = createRideLocation(
                pickupLatLng,
                getMapController().getPickupAddress(),
                manualPickupSelected
        );
        RideLocation dropoffRideLocation = createRideLocation(
                dropoffLatLng,
                TextUtils.isEmpty(currentDropoffLocation.getAddress()) ? getMapController().getDropoffAddress() : currentDropoffLocation.getAddress(),
                destinationFromGps
        );
        Integer passengerCount = passengersController.getPassengersCount();
        RidePricingDescriptor ridePricingDescriptor = rideController.getSelectedSchedule().getPricingDescriptor();
        List<RideCharge> rideCardCharges = heartbeatScheduler.getCharges(this);
        String lastTravelReason = travelReasonRepository.getLastTravelReason();
        RideSearchDescriptor rideSearchDescriptor = new RideSearchDescriptor(
                pickupRideLocation,
                dropoffRideLocation,
                passengerCount,
                ridePricingDescriptor,
                rideCardCharges,
                lastTravelReason);
        AddressLookup addressLookup = getAddressLookup();
        BookPrescheduledRideListener listener = new BookPrescheduledRideListener();
        PrescheduleErrorListener errorListener = new PrescheduleErrorListener();
        return new ValidateRecurringPreScheduledRideRequest(rideCredit, rideId, groupMetadata, rideSearchDescriptor, repeatUntilTime, addressLookup, listener, errorListener);
    }

    private void showTravelReasonPopup(TravelReasonDialog.Listener listener) {
        new TravelReasonsRequest(new TravelReasonsParams(getCredentials(), getRideId(), getAddressLookup()),
                response -> new TravelReasonDialog(this, response.getDialogTitle(), response.getTravelReasonDetailsList(), listener).show(),
                error -> {
                    log.debug("showTravelReasonPopup: error while getting travel reasons from server", error);
                    resetBookingFlow();
                    enableTopViewClicks();
                }).send();
    }

    protected void refreshBookingState(RideProposal proposal, boolean showSheet, LocationDetails location, boolean refinedFeatureSupported, Boolean splitPaymentSupported) {
        // Map overlays, proposals and route views are cleared before the accepted proposal is
        // applied, and the ride sheet opens only when showSheet is true.
        clearMapOverlays();
        hideProposals();
        resetRouteViews();
        handleAcceptedProposal(proposal, location, refinedFeatureSupported, splitPaymentSupported);
        if (showSheet) {
            showRideSheet();
        }
    }

    private void replaceDialog(@Nullable DialogCallback replacement) {
        // The old dialog is dismissed only while the activity is not finishing and the dialog is
        // showing. A null replacement just clears the field.
        if (!isFinishing() && cancelProposalDialog != null && cancelProposalDialog.isShowing()) {
            cancelProposalDialog.dismissSafely();
        }

        cancelProposalDialog = replacement;
    }

    private void showAnnouncementOrError(TException e) {
        // Without an announcement, the error dialog resets the booking flow on click. With one,
        // the skip-billing announcement dialog is shown instead.
        if (e.getAnnouncement() == null) {
            showError(e, (dialog, which) -> resetBookingFlow());
        } else {
            DialogUtils.showAnnouncementDialog(
                this,
                e.getAnnouncement(),
                ActionDialog.SignupDialogType.SKIP_BILLING_PROPOSAL,
                new SkipBillingProposalClickListener(this)
            );
        }
    }

    protected void requestPaymentNonce(ResultCallback<PaymentNonce> onNonceResult) {

        ProposalDetails proposalResponse = rideController.getProposal(proposalId);

        // distanceTravelled is set to the proposal's ride cost as a double.
        distanceTravelled = getRideCostAsDouble(proposalResponse.getProposal().getRideInfo());
        showNonceProgress();
        bookingInProgress2 = false;
        // The proposal timer is paused before nonce creation starts.
        rideController.pauseProposalTimer();
        addDisposable(createNonce(
            new PaymentDetails(
                proposalResponse.getProposal().getRideInfo().getRideCost().intValue(),
                proposalResponse.getCurrency(),
                false,
                false
            ),
            RequestReason.BOOK_RIDE,
            String.valueOf(proposalResponse.getProposal().getProposalId())
        ).a(
            () -> {
                rideController.resumeProposalTimer();
            }
        ).a(
            result -> {
                log.debug("Braintree: onNonceCreated()");
                // With a nonce present, the proposal is checked before the callback gets the
                // result. With no nonce, the callback gets null right away.
                if (result.isPresent()) {
                    validateNonce(result.get().getNonce(), nonce -> onNonceResult.onResult(result.get()));
                } else {
                    onNonceResult.onResult(null);
                }
            },
            throwable -> {
                log.error("Braintree: onNonceCreateError()");
                // A result code is passed only for NonceCreationException. Any other throwable
                // passes null and ends in the generic nonce error dialog.
                handleNonceFailure(throwable, throwable instanceof NonceCreationException ? ((NonceCreationException) throwable).getResultCode() : null);
            }
        ));
    }

    private void validateNonce(@NonNull String nonce, @NonNull ResultCallback<String> onValidNonce) {
        bookingInProgress2 = true;
        // The proposal is expired unless it is still active or a prescheduled one that has not expired
        final boolean proposalNotExpired = !(!rideController.hasActiveProposal()
                && (rideController.hasActiveProposal() || rideController.isProposalExpired() || !rideController.isPrescheduleMode()));
        // For example, with no active proposal in preschedule mode and not expired, booking goes
        // on. With no active proposal outside preschedule mode, it stops. On the stopped path
        // onValidNonce is never called, so the caller's result callback never fires.
        if (proposalNotExpired) {
            onValidNonce.onResult(nonce);
        } else {
            log.debug("Braintree: onNonceCreated(), proposal expired");
            hideBookingProgress();
            awaitingProposal = false;
            resetViewsState();
            setProposalClicksEnabled(true);
        }
    }

    private void handleNonceFailure(@Nullable Throwable throwable, @Nullable Integer resultCode) {
        bookingInProgress2 = true;
        hideBookingProgress();
        awaitingProposal = false;

        // A non-null result code is treated as a cancelled nonce. Outside preschedule mode, or
        // with forceCancel set, the views are reset. Otherwise the selected schedule stays shown
        // in the bottom buttons.
        if (resultCode != null) {
            log.error("Braintree: nonce was cancelled");
            if (!rideController.isPrescheduleMode()) {
                resetViewsState();
            } else if (forceCancel) {
                resetViewsState();
            } else {
                getBottomButtonsController().showSchedule(rideController.getSelectedSchedule());
            }
        } else {
            log.error("Unable to generate nonce");
            showNonceErrorDialog();
        }
        // Proposal clicks are re-enabled after either branch.
        setProposalClicksEnabled(true);
    }
}
