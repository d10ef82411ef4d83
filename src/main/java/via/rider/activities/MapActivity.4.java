package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.PassengersBubble;
import via.rider.components.support.TripSupportButton;
import via.rider.controllers.BookingController;
import via.rider.controllers.InRideController;
import via.rider.controllers.PrebookedController;
import via.rider.controllers.RideController;
import via.rider.controllers.RideMarkerPresenter;
import via.rider.core.booking.preschedule.PrescheduleTimetable;
import via.rider.dialog.AnnouncementDialog;
import via.rider.dialog.FeedbackDialog;
import via.rider.eventbus.event.AcceptedProposalShownEvent;
import via.rider.eventbus.event.AcceptedProposalViewVisibilityEvent;
import via.rider.eventbus.event.AddressChangedEvent;
import via.rider.eventbus.event.AllCameraMoveListenersCalledEvent;
import via.rider.eventbus.event.AutocompleteZoomModeCancelEvent;
import via.rider.eventbus.event.BoardRideClickedEvent;
import via.rider.eventbus.event.BuyViaPassEvent;
import via.rider.eventbus.event.CancelAcceptedProposalEvent;
import via.rider.eventbus.event.InRideSheetState;
import via.rider.eventbus.event.PendingProposalEvent;
import via.rider.eventbus.event.RideFlowState;
import via.rider.eventbus.event.ShowMenuInToolbarEvent;
import via.rider.features.FeatureFlags;
import via.rider.fragments.MapFragment;
import via.rider.frontend.entity.ride.Announcement;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.TException;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.request.BoardRideRequest;
import via.rider.frontend.request.ProposalRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PricingProposalResponse;
import via.rider.frontend.response.ProposalsResponse;
import via.rider.interfaces.ApiAvailableTask;
import via.rider.interfaces.MapScreenCallbacks;
import via.rider.interfaces.RideScreen;
import via.rider.listeners.RouteListener;
import via.rider.model.AddressType;
import via.rider.model.FailureInvestigation;
import via.rider.model.FavoriteLocation;
import via.rider.model.MarkerType;
import via.rider.model.RideDetails;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.Analytics;
import via.rider.util.DialogUtils;
import via.rider.util.KeyboardUtils;
import via.rider.util.KioskTimeoutManager;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.Optional;

public class MapActivity extends AddressSearchActivity implements MapScreenCallbacks, MapFragment.MapPreparationListener, ApiAvailableTask, RouteListener, RideScreen {


    protected static final Logger log = Logger.getLogger(MapActivity.class);
    protected BookingController bookingController;
    protected PrebookedController rideController;
    protected View contentView;
    protected RideController acceptedProposalController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected InRideLocationButton inRideLocationButton;
    protected InRideController inRideController;
    protected ABTestingRepository abTestingRepository;
    protected RideMarkerPresenter passengersController;
    protected RideProposalRepository rideProposalRepository;
    protected PassengersBubble passengersBubble;
    private ZoomTrackingRepository zoomTrackingRepository;
    protected Integer feedbackRating;
    FeedbackDialog rideDialog;
    RideFeedbackRepository rideFeedbackRepository;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    protected List<View> overlayViews;
    @Nullable
    protected LatLng originLatLng;
    GenericBottomSheetView bottomSheetView;
    TripSupportButton tripSupportButton;
    private ProposalRequest proposalRequest;
    private String acceptProposalMessage;
    protected Long proposalId;
    protected LatLng pickupLatLng;
    protected Integer originPolygonId;
    protected ProposalType proposalType;
    protected ViaDrawerLayout drawerLayout;
    /**
     * Held as an empty Optional rather than null.
     */
    private Optional<String> destinationAddresses = Optional.empty();
    protected boolean destinationButtonsClickable = false;
    public boolean autoFollowEnabled = true;
    MarkerType activeLocationType = MarkerType.PICKUP;
    private String cancelReasonText = "Other";
    private String originFavoriteLabel = "N/A";
    private boolean boardedDropoffShown = false;
    protected boolean cancelProposalShown = false;
    boolean dialogVisible = false;
    protected RideDetails bookingParams = new RideDetails();
    protected boolean forceSearch = false;
    protected boolean awaitingProposal = false;
    private long lastClickTime = 0;
    boolean dropoffBlocked = false;
    protected boolean bookFlowWaiting = false;
    protected boolean favoritesOpen = false;
    private InRideSheetState bottomSheetState = InRideSheetState.COLLAPSE;

    //mParticle Event
    public void logSetPickupEvent() {
        Map<String, String> eventAttributes = new HashMap<>();

        if (getGoogleMapController() != null && pickupLatLng != null) {
            // The attribute map is replaced only when both the map controller and a pickup point
            // exist. Otherwise a plain empty map is used.
            eventAttributes = new PickupEventAttributes(this);
        }
        // Outside kiosk mode the literal string "NULL" is sent, not a missing value.
        eventAttributes.put("source", FeatureFlags.KioskMode.isEnabled() ? "kiosk" : "NULL");
        eventAttributes.put("live_support_icon_state", tripSupportButton.getIconStateForMParticle());

        // Origin coordinates and polygon id are added only when set.
        if (originLatLng != null) {
            eventAttributes.put("origin_lat", String.valueOf(originLatLng.latitude));
            eventAttributes.put("origin_long", String.valueOf(originLatLng.longitude));
        }
        if (originPolygonId != null) {
            eventAttributes.put("origin_polygon_id", String.valueOf(originPolygonId));
        }

        Analytics.logEventWithAttributes("requested ride - set pickup",
                MParticle.EventType.Other, eventAttributes);
    }

    @Override
    public AddressType getActiveAddressType() {
        return getPickupDropoffController().getAddressType();
    }


    public boolean isCustomAddress() {
        // Reports false whenever either controller is missing.
        if (getPickupDropoffController() != null && getBottomButtonsController() != null) {
            return getPickupDropoffController().isCustomAddress();
        }
        return false;
    }

    @Override
    public ImageView getToolbarLogo() {
        return bookingController != null ? bookingController.getLogoView() : null;
    }


    public void openTypeInSearch() {

        // Dropoff is checked first. With neither marker selected, no input method is recorded.
        if (passengersController.isDropoffSelected()) {
            bookingParams.setDropoffInputMethod("type in");
        } else if (passengersController.isPickupSelected()) {
            bookingParams.setPickupInputMethod("type in");
        }

        getPickupDropoffController().expand();
        getBottomButtonsController().setExpanded(true);
        setSearchMode(isPickupDropoffMode());

    }


    public void onRideFeedbackResultFailed() {
        // Dismissal is skipped while the activity is finishing.
        if (!isFinishing() && isFeedbackDialogShowing()) {
            rideDialog.dismiss();
        }

        KeyboardUtils.hideKeyboard(this);
        // The rating is reset to 0, not null, before the feedback state is cleared and session
        // data reloaded.
        feedbackRating = 0;
        resetFeedbackState();
        loadSessionData(new FailureInvestigation(MapActivity.class, "onRideFeedbackResultFailed"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalShown(AcceptedProposalShownEvent event) {
        log.debug("PROFILES, onAcceptedProposalShown(): bottomViewHeight = " + event.getBottomViewHeight());
        if (getAcceptedProposalViewController().isShown()) {
            log.debug("PROFILES, onAcceptedProposalShown(), getGoogleMapController().setMapPadding");
            // Map padding changes only while the accepted-proposal view is shown. The overlay and
            // trip support margins below are updated on every event.
            getGoogleMapController().setMapPadding(event.getTopViewHeight() + getMapTopOffset(), event.getBottomViewHeight() + getTripSupportCount());
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapOverlayLayout.getLayoutParams();
        int bottom = event.getBottomViewHeight();

        log.debug("PROFILES, onAcceptedProposalShown(): bottom = " + bottom);
        params.setMargins(0, params.topMargin, 0, bottom);
        mapOverlayLayout.setLayoutParams(params);

        // Update trip support margin
        RelativeLayout.LayoutParams toPassParams = (RelativeLayout.LayoutParams) tripSupportButton.getLayoutParams();
        // Trip support reuses the overlay's top margin and bottom, so both stay aligned above the
        // bottom view.
        toPassParams.setMargins(0, params.topMargin, 0, bottom);
        tripSupportButton.setLayoutParams(toPassParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcceptedProposalViewVisibilityEvent(AcceptedProposalViewVisibilityEvent event) {
        // In kiosk mode top views are disabled while the view is visible. Hiding it unpauses and
        // restarts the inactivity check. Outside kiosk mode top views are always enabled.
        if (FeatureFlags.KioskMode.isEnabled()) {
            setTopViewsEnabled(!event.isVisible());
            bookingController.onShowMenuInToolbarEvent(new ShowMenuInToolbarEvent(event.isVisible()));
            if (!event.isVisible()) {
                KioskTimeoutManager.getInstance().unlockPause();
                KioskTimeoutManager.getInstance().scheduleInactivityCheck();
            }
        } else {
            setTopViewsEnabled(true);
        }
        // An impression is tracked on every event that reports the view visible.
        if (event.isVisible()) {
            trackRideImpression();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.debug("onActivityResult()");
        switch (requestCode) {
            // favorite location added
            case 5:
                if (resultCode == RESULT_OK) {
                    FavoriteLocation favoriteLocation = (FavoriteLocation) data.getSerializableExtra("result.favorite.extra");
                    HashMap<String, String> attributes = new HashMap<>();
                    attributes.put("favorite_option", "Dropoff suggestion bar");
                    // Favorite type 1 is logged as Work, 2 as Home, and anything else as Other.
                    switch (favoriteLocation.getType()) {
                        case 1:
                            attributes.put("favorite_type", "Work");
                            break;
                        case 2:
                            attributes.put("favorite_type", "Home");
                            break;
                        default:
                            attributes.put("favorite_type", "Other");
                            break;
                    }
                    Analytics.logEventWithAttributes("addfavorite", MParticle.EventType.Other, attributes);

                }
                break;
            case 20:
                if (resultCode == RESULT_OK) {
                    log.debug("PROFILES, CHANGE_PAYMENT_METHOD_REQUEST_CODE");
                    refreshPaymentMethod(false);
                }
                break;
            case 9:
                log.debug("SHARED_TAXI_LOG, SEARCH_FOR_DRIVER_REQUEST_CODE");

                log.debug("BOOK_FLOW, enable confirm proposal button, SearchForDriverActivity result");
                favoritesOpen = false;
                if (resultCode == RESULT_CANCELED) {
                    // On cancel the selected proposal is restored to the buttons before the ride
                    // repository is dropped.
                    dropoffBlocked = true;
                    awaitingProposal = false;
                    getBottomButtonsController().restoreProposal(rideController.getSelectedProposal());
                    rideRepository.drop();
                    log.debug("mRideRepository.drop() called in onActivityResult. case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. resultCode == RESULT_CANCELED");

                    // The error path needs the extra both present and true. It resets views,
                    // reroutes, then shows the supplied message.
                    if (data != null && data.hasExtra("gotFTTGError") && data.getBooleanExtra("gotFTTGError", false)) {
                        log.debug("BOOK_FLOW, cancel timer, Stop the timer: we got an error AND there\u2019s only 1 proposal, send the user back to setting dropoff");
                        resetViewsState();
                        String message = data.getStringExtra("noAvailableDriverMessage");

                        routeFromIntent(data);
                        DialogUtils.showMessageDialog(this, message, null);

                    } else if (bookFlowWaiting && rideController.getProposalCount() > 1) {
                        showProposalExpiredDialog();
                        log.debug("BOOK_FLOW, keep the user on the proposal screen and show proposal expired popup");

                    } else {
                        log.debug("BOOK_FLOW, keep the timer and keep the user on the proposal screen");
                        routeFromIntent(data);
                        resetViewsState();
                    }

                } else if (resultCode != 3) {
                    log.debug("case RiderConsts.SEARCH_FOR_DRIVER_REQUEST_CODE. else part");
                    proposalId = null;
                    proposalType = null;
                    log.debug("BOOK_FLOW, cancel timer, IMMEDIATE type");
                    updateRidingHeartbeat(true);
                    resetViewsState();
                    resetRideState();
                    getExpenseCodeMandatoryController().reset();
                    HeartBeatResponse heartBeatResponse = (HeartBeatResponse) data.getSerializableExtra("heartBeat");
                    RideSupplier rideSupplier = (RideSupplier) data.getSerializableExtra("rideSupplier");
                    boolean showBoardingPass = data.getBooleanExtra("showBoardingPass", false);
                    log.debug("ACCEPTED_PROPOSAL, search for driver handleAcceptedProposal: " + rideSupplier);

                    if (heartBeatResponse != null) {
                        // The passenger-count flag stays null, not false, when the heartbeat
                        // carries no change info.
                        refreshBookingState(heartBeatResponse.getCurrentRideDetails(), true, rideSupplier, showBoardingPass, (heartBeatResponse.getPassengerCountChangeInfo() == null) ? null : Boolean.valueOf(heartBeatResponse.getPassengerCountChangeInfo().isPassengerCountChangeEnabled()));
                        log.debug("VanMarker: update markers from SearchingForDriverActivity");
                        notifyRideUpdate(heartBeatResponse, true);
                        updateBoardingPass(heartBeatResponse, heartBeatResponse.getCurrentRideDetails());
                    }

                    if (heartBeatResponse != null && !TextUtils.isEmpty(heartBeatResponse.getLongEtaDissMsg())) {
                        log.debug("onActivityResult() after driver accept calling showEtaDelayDialog");
                        showEtaDelayDialog2(heartBeatResponse.getLongEtaDissMsg(), rideSupplier);
                    }
                    if (!TextUtils.isEmpty(acceptProposalMessage)) {
                        showAcceptProposalMessage();
                    }
                }

                // Runs for every result code of this request, so proposal clicks are never left
                // disabled after returning.
                setProposalClicksEnabled(true);
                break;

            case 7:
            case 8:
            case 10:
                if (resultCode == RESULT_OK) {
                    String balanceMessage = data.getStringExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE");
                    showTripMessage(balanceMessage);
                }
                break;
            case 11:
            case 12:
                // Drawers close only when the extra is present and true. Other results leave them
                // as they are.
                if (resultCode == RESULT_OK && data != null && data.hasExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA") && data.getBooleanExtra("via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA", false)) {
                    if (drawerLayout != null && drawerLayout.isAnyDrawerOpen()) {
                        drawerLayout.closeDrawers();
                    }
                }
                break;

            case 3124:
                if (resultCode == RESULT_OK) {
                    log.debug("CHECK_LOGOUT, logout");
                    logout();
                }
                break;

            case 14:
                if (resultCode == RESULT_OK) {
                    loadSessionData(new FailureInvestigation(MapActivity.class, "onActivityResult"));
                }
                break;

            // prescheduled ride timetable
            case 15: {
                if (resultCode != RESULT_OK) {
                    break;
                }

                final long rideTime = data.getLongExtra("public_transport_ride_timestamp", -1L);
                final long rideEndTime = data.getLongExtra("public_transport_ride_end_timestamp", -1L);
                final long walkingTimeToWlp = data.getLongExtra("walking_time_to_wlp", 0L);
                // Walking time arrives in seconds and the ride times in milliseconds, so only the
                // walk is converted. For example, rideTime 1,000,000 ms and 300 s of walking give
                // 1,000,000 - 300,000 = 700,000 ms. With no walking extra the default 0 leaves the
                // timestamp equal to rideTime.
                final long proposalTimestamp = rideTime - TimeUnit.SECONDS.toMillis(walkingTimeToWlp);

                // A missing ride timestamp falls back to -1, so the range is flagged unset
                // (rideTime > 0 is false) rather than rejected.
                rideController.setTimetableRange(new PrescheduleTimetable.PrescheduleTimetableRange(rideTime > 0L, rideTime, rideEndTime));
                // The preschedule time is applied only in the callback, after the booking proposal
                // has been posted.
                postBookProposal(result -> rideController.setPrescheduleTime(proposalTimestamp));
            }
            break;

            default:
        }

        // Every request code, including unmatched ones, is also passed on to the superclass after
        // local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressChanged(AddressChangedEvent event) {
        // Address changes are ignored outside pickup/dropoff mode, and for types other than PICKUP
        // and DROPOFF.
        if (isPickupDropoffMode()) {
            final AddressType type = event.getAddressType();
            if (type == AddressType.PICKUP) {
                getBottomButtonsController().setPickupAddress(event.getAddress());
            } else if (type == AddressType.DROPOFF) {
                getBottomButtonsController().setDropoffAddress(event.getAddress());
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAllCameraMoveListenersCalled(AllCameraMoveListenersCalledEvent event) {
        log.debug("CAM_LISTENER, AllCameraMoveListenersCalledEvent");
        if (Wa() && getGoogleMapController() != null) {
            // The cast selects the executeWhenAvailable overload taking ApiAvailableTask, since
            // this activity implements several interfaces.
            getGoogleMapController().executeWhenAvailable((ApiAvailableTask) this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateToolbarState(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAutocompleteZoomModeCancelEvent(AutocompleteZoomModeCancelEvent event) {
        log.debug("AUTOCOMPLETE_ZOOM, onAutocompleteZoomModeCancelEvent");

        if (Wa()) {
            log.debug("AUTOCOMPLETE_ZOOM, AutocompleteZoomModeCancelEvent");
            getPickupDropoffController().setAutocompleteZoomMode(false);
            getGoogleMapController().exitAutocompleteZoom();
            restoreMapControls();

            if (event.shouldRestoreMarkers()) {
                if (passengersController != null) {
                    passengersController.resetMarkers();
                    // Markers are hidden when the map controller is missing or the pickup is not
                    // visible.
                    int visibility = getGoogleMapController() == null || !getGoogleMapController().isPickupVisible() ? View.INVISIBLE : View.VISIBLE;

                    passengersController.setVisibility(visibility);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        log.debug("onBackPressed()");

        // Back presses are handled by the first matching branch only, in priority order: drawers,
        // expanded sheet, expanded accepted proposal, cancel-proposal screen, dropoff step,
        // in-ride sheet, then the exit prompt. If none matches, the press is consumed and the
        // superclass is never called.
        RideFlowState rideState = getBottomButtonsController().getRideFlowState();

        if (drawerLayout != null && drawerLayout.isAnyDrawerOpen()) {
            drawerLayout.closeDrawers();
        } else if (bottomSheetView != null && bottomSheetView.isExpanded()) {
            bottomSheetView.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else if (acceptedProposalController.isExpanded()) {
            acceptedProposalController.collapse();
        } else if (cancelProposalShown) {
            // With an active proposal, expiry also requires a non-null result for
            // PendingProposalEvent. Without an active proposal, the cancel path runs with a null
            // argument.
            if (rideController != null && rideController.hasActiveProposal()) {
                if (ViaRiderApplication.getInstance().getEventBus().a(PendingProposalEvent.class) != null) {
                    expireProposal();
                }
            } else {
                onCancelProposal(null);
            }
        } else if (rideState.equals(RideFlowState.PU_DO) && activeLocationType.equals(MarkerType.DROPOFF)) {
            returnToPickupSelection();
        } else if (inRideController != null && rideState.equals(RideFlowState.BOOKED) &&
                (inRideController.isSheetExpanded() || bottomSheetState.equals(InRideSheetState.EXPAND))) {
            // A fully expanded sheet is collapsed before any expanded details are.
            if (inRideController.isSheetExpanded()) {
                inRideController.setSheetState(BottomSheetBehavior.STATE_COLLAPSED);
            } else if (bottomSheetState.equals(InRideSheetState.EXPAND)) {
                inRideController.collapseDetails();
            }
        } else if ((rideState.equals(RideFlowState.PU_DO) && activeLocationType.equals(MarkerType.PICKUP)) ||
                (rideState.equals(RideFlowState.BOOKED))) {

            // Any outstanding proposal request is cancelled before finish() closes the screen.
            DialogInterface.OnClickListener yesButtonListener = (dialog, which) -> {

                if (proposalRequest != null) {
                    log.debug("CHECK_DO_ISSUE, Cancel ProposalRequest, isCancelled = " + proposalRequest.isCancelled() + ", isExecuted = " + proposalRequest.isExecuted());
                    proposalRequest.cancel();
                }
                finish();
            };

            DialogUtils.showDialog(this, getString(viavan.rider.R.string.wish_to_exit), getString(viavan.rider.R.string.yes),
                    yesButtonListener, getString(viavan.rider.R.string.no), null, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBoardRideClicked(BoardRideClickedEvent event) {

        // Offline, no request is sent and the board progress indicator is turned off so the button
        // is usable again.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoNetworkDialog((Activity) this, (DialogInterface.OnClickListener) null);
            getAcceptedProposalViewController().setProgressVisible(false);
            return;
        }
        log.debug("onBoardRideClicked()");
        scheduleStateRefresh();
        KeyboardUtils.hideKeyboard(this);

        // The repository ride id may be absent, in which case null is sent.
        sendWithProgress(progress -> new BoardRideRequest(getUserId(), getRideId(), (Long) rideRepository.getRideId().orElse(null),
                getRideSupplier(), response -> {
            Announcement announcement = response.getAnnouncement();
            if (announcement != null && announcement.isValid()) {
                new AnnouncementDialog(MapActivity.this, announcement, null).show();
            }
            getAcceptedProposalViewController().setProgressVisible(false);
            sendExtraHeartbeat2();

            hideProgressLayout2();

        }, error -> {
            // Rethrowing dispatches on the error subtype. The specific catches must stay ahead of
            // APIError, and progress is hidden on every error path.
            try {
                throw error;
            } catch (AuthError e2) {
                SessionExpiredHandler.handle(this, e2);
            } catch (RideStatusError e2) {
                DialogUtils.showMessageDialog(this, e2.getMessage(), (dialog, which) -> {
                });
            } catch (APIError e2) {
                showErrorDialog(e2, (dialog, which) -> {
                    log.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
                    sendExtraHeartbeat2();
                });
            }
            hideProgressLayout2();
        }).send());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyViaPass(BuyViaPassEvent event) {
        startViaPassActivity(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAcceptedProposal(CancelAcceptedProposalEvent event) {

        // Offline, the buttons are re-enabled and nothing is cancelled.
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogUtils.showNoNetworkDialog((Activity) this, (DialogInterface.OnClickListener) null);
            getBottomButtonsController().setButtonsEnabled(true);
            return;
        }

        reportUserAction("Cancel_ride_request");
        // Without a stored ride id, cancelling is purely local: repositories and pickup are reset
        // and a heartbeat is sent. With an id, a state refresh is scheduled instead.
        if (!rideRepository.getRideId().isPresent()) {
            log.warn("onCancelAcceptedProposal ! mRideRepository.getRideId().isPresent()");
            log.debug("BOOK_FLOW, clearRideRepositories() 4");
            clearRideRepositories();
            resetPickupState();
            log.debug("Calling sendExtraHeartbeat() 4");
            sendExtraHeartbeat2();
        } else {
            log.debug("onCancelAcceptedProposal()");
            scheduleStateRefresh();
            resetPickupLocation();
        }
    }

    protected interface ActionCallback {
        void onConfirm();

        void onCancel();
    }

    private class BookPrescheduledRideListener implements ResponseListener<PricingProposalResponse> {

        @Override
        public void onResponse(final PricingProposalResponse response) {
            log.debug("OnBookPrescheduledRideResponseListener.onResponse()");

            // A missing response, pickup/dropoff controller or selected proposal is reported as a
            // generic APIError through the preschedule error path.
            if (response == null
                    || getPickupDropoffController() == null
                    || rideController.getSelectedProposal() == null) {
                new PrescheduleErrorListener().onErrorResponse(new APIError());
                return;
            }

            // The pricing response is adapted into a ProposalsResponse with the US currency code
            // ("USD") so the normal book-ride listener can process it.
            final ProposalsResponse proposalsResponse = new ProposalsResponse(
                    response.getUUID(),
                    response.getProposal(),
                    null,
                    null,
                    response.getPricingMessage(),
                    Currency.getInstance(Locale.US).getCurrencyCode(),
                    0,
                    null,
                    null);


            BookRideResponseListener bookRideListener = new BookRideResponseListener();
            bookRideListener.onResponse(proposalsResponse);
        }
    }

    class ApiErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {

            // Auth errors go to session expiry handling. Every other APIError shows a dialog.
            try {
                throw error;
            } catch (AuthError e) {
                SessionExpiredHandler.handle(MapActivity.this, e);
            } catch (APIError e) {
                showErrorDialog(e, new ErrorDismissClickListener(this));
            }
        }
    }

    protected class CancelRideErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {

            getErrorTracker().onApiError(error);

            hideProgressLayout2();
            // The error dialog is shown only while a map exists. The cleanup below runs
            // regardless.
            if (getGoogleMapController().getMap() != null) {
                try {
                    throw error;
                } catch (AuthError e2) {
                    SessionExpiredHandler.handle(MapActivity.this, e2);
                } catch (APIError e2) {
                    log.debug("Cancel ride error");
                    showErrorDialog((Throwable) e2, (DialogInterface.OnClickListener) null);
                }
            }

            // Scheduled rides are cleared and the passengers state set on every cancel error.
            heartbeatScheduler.setScheduledRides((List) null);
            passengersController.setState(1);
        }
    }

    class BookFlowErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {

            log.debug("BOOK_FLOW, Enable top view clicks 19");
            // Views are re-enabled first so every error outcome leaves them usable.
            enableViewsAfterPickupDropoffSet();

            detailsToShowWhereIs = null;

            try {
                throw error;
            } catch (AuthError e2) {
                SessionExpiredHandler.handle(MapActivity.this, e2);
            } catch (TException e2) {
                // A TException with an empty message shows nothing and keeps the current
                // proposals.
                if (!TextUtils.isEmpty(e2.getMessage())) {
                    clearProposals();
                    showErrorDialog((Throwable) e2, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError e2) {
                showBookingError(null, null);
            }
        }
    }

    class ProposalResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse heartBeatResponse) {

            // The heartbeat is applied before markers are refreshed from it.
            handleHeartBeatResponse(heartBeatResponse);
            notifyRideUpdate(heartBeatResponse, forceMarkerUpdate);
        }
    }
}
