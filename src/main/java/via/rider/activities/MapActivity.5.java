package via.rider.activities;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;
import com.mparticle.MParticle;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.components.DrawerToggle;
import via.rider.components.GenericBottomSheetView;
import via.rider.components.InRideLocationButton;
import via.rider.components.passengers.PassengersDrawer;
import via.rider.controllers.BookingController;
import via.rider.controllers.PassengersController;
import via.rider.controllers.RideController;
import via.rider.controllers.RideStateController;
import via.rider.dialog.PublicTransportDialog;
import via.rider.eventbus.event.CancelProposalEvent;
import via.rider.eventbus.event.CancelRequestEvent;
import via.rider.eventbus.event.CenterOnCurrentLocationEvent;
import via.rider.eventbus.event.ChangePassengersConfirmEvent;
import via.rider.eventbus.event.ChangePassengersStartEvent;
import via.rider.eventbus.event.CollapseProfilePaymentHideEvent;
import via.rider.eventbus.event.ConfirmProposalButtonTextEvent;
import via.rider.eventbus.event.ConfirmProposalClickEvent;
import via.rider.eventbus.event.PassengerCountChangedEvent;
import via.rider.fragments.MapFragment;
import via.rider.frontend.entity.passengers.PlusOneType;
import via.rider.frontend.entity.persona.Persona;
import via.rider.frontend.entity.ride.ProposalEntry;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.listeners.ErrorListener;
import via.rider.frontend.listeners.ResponseListener;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.interfaces.ActivityListener;
import via.rider.interfaces.ApiAvailableTask;
import via.rider.interfaces.ConnectionListener;
import via.rider.interfaces.ResultCallback;
import via.rider.listeners.RouteListener;
import via.rider.managers.HeartbeatScheduler;
import via.rider.managers.RideApi;
import via.rider.model.MapAction;
import via.rider.model.MarkerType;
import via.rider.model.RecentExpenseCode;
import via.rider.model.RideSearchState;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.util.Analytics;
import via.rider.util.CollectionUtils;
import via.rider.util.Logger;
import via.rider.util.Optional;
import via.rider.util.PassengerCountFormatter;
import viavan.rider.R;

public class MapActivity extends AddressSearchActivity implements ConnectionListener, MapFragment.MapPreparationListener, ApiAvailableTask, RouteListener, ActivityListener {

    protected static final Logger log = Logger.forClass(MapActivity.class);

    protected BookingController bookingController;
    protected RideController rideController;
    protected TextView pickupEtaText;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected InRideLocationButton inRideLocationButton;
    protected PassengersController passengersController;
    protected RideProposalRepository rideProposalRepository;
    private RideStateController expenseCodeMandatoryController;
    private RecentExpenseCodeRepository recentExpenseCodeRepository;
    private HeartbeatScheduler heartbeatScheduler;
    GenericBottomSheetView bottomSheetView;
    private String acceptProposalMessage;
    protected DrawerToggle drawerToggle;
    private PublicTransportDialog publicTransportDialog;
    private Optional<String> destinationAddresses = Optional.empty();
    private boolean pendingRefresh = false;
    MarkerType activeLocationType = MarkerType.PICKUP;
    protected boolean bookingInProgress2 = false;
    protected RideSearchState bookingParams2 = new RideSearchState();
    protected boolean awaitingProposal = false;
    private long lastRequestTime = 0L;

    class ProposalResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse heartBeat) {
            // The heartbeat is handled before listeners are notified, so they see the updated
            // state.
            handleHeartBeatResponse(heartBeat);
            notifyRideUpdate(heartBeat, rideUpdateFlag);
        }
    }

    class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            // Views are re-enabled and the dropoff is cleared before the error is sorted, so every
            // error type leaves the screen editable again.
            log.debug("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();
            dropoffLocation = null;

            try {
                // Rethrowing lets the catch clauses sort the error by type. They are tried in
                // order, so the specific handlers come first and the final APIError clause takes
                // everything else.
                throw error;

            } catch (AuthError ex) {
                AuthErrorHandler.handle(MapActivity.this, ex);

            } catch (TException ex) {
                // A TException with an empty message shows no dialog and no trip state.
                if (!TextUtils.isEmpty(ex.getMessage())) {
                    showTripStateIfNeeded();
                    showErrorDialog(ex, (DialogInterface.OnClickListener) null);
                }

            } catch (APIError ex) {
                showConfirmDialog(null, null);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelProposal(CancelProposalEvent event) {
        log.debug("showCancelRequestDialogifPossible()");
        // While a ride is showing, this event only reopens the cancel dialog when a sticky
        // CancelRequestEvent is still posted. It never falls through to the proposal cancel below.
        if (rideController != null && rideController.isShowing()) {
            if (ViaRiderApplication.getInstance().getEventBus().getStickyEvent(CancelRequestEvent.class) != null) {
                showCancelRequestDialog();
            }
            return;
        }
        // The flag is set further down just before cancellation starts, so a second cancel event
        // arriving meanwhile is dropped.
        if (bookingInProgress2) {
            return;
        }

        // A pending proposal is cancelled through the controller and returns early, so the
        // "proposal cancelled" analytics event is not logged on this path.
        if (getExpenseCodeMandatoryController().isProposalPending()) {
            if (getExpenseCodeMandatoryController().requiresCancelConfirmation()) {
                confirmCancelProposal(isCanceled -> {
                    // The expense codes, bottom buttons and ride state are reset only when the
                    // user confirms. Declining leaves everything as it was.
                    if (isCanceled) {
                        log.debug("BOOK_FLOW, confirm cancel proposal: confirmed. Hide expense codes");
                        getExpenseCodeMandatoryController().hideExpenseCodes();
                        getBottomButtonsController().disableBottomButtons();

                        if (getRideController() != null) {
                            getRideController().clearRideState();
                        }
                    }
                });
            } else if (getExpenseCodeMandatoryController().isCancellable()) {
                getExpenseCodeMandatoryController().cancelProposal();
            }

            return;
        }

        final Map<String, String> params = new HashMap<>();
        // Each attribute is added only when known, so the event may be logged with an empty map.
        if (rideDetails.getRideId().isPresent()) {
            params.put("ride_id", String.valueOf(rideDetails.getRideId().orElse(null)));
        }
        if (RideApi.getInstance().getRideStatus() != null) {
            params.put("ride_status", RideApi.getInstance().getRideStatus().name());
        }
        Analytics.logEventWithAttributes("proposal cancelled", MParticle.EventType.Transaction, params);

        // The flag is set before the cancel flow starts so the guard above sees it.
        bookingInProgress2 = true;
        confirmCancelProposal((ResultCallback<Boolean>) null);
    }

    @Subscribe
    public void onCenterOnCurrentLocationCalled(CenterOnCurrentLocationEvent event) {
        // Only a pickup marker records the current location as the search source. A dropoff marker
        // leaves it unchanged.
        if (activeLocationType.equals(MarkerType.PICKUP)) {
            bookingParams2.setSource("current location");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeConfirmProposalButtonText(ConfirmProposalButtonTextEvent event) {
        getBottomButtonsController();
        event.getText();
        throw null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersConfirm(ChangePassengersConfirmEvent event) {
        String newCount = PassengerCountFormatter.format(event.getNewPassengers());
        String oldCount = PassengerCountFormatter.format(event.getOldPassengers());

        // With plus-one types disabled every confirm is logged. With them enabled, it is logged
        // only when the formatted count changed, for example "2" to "3".
        if (!featureFlags.isPlusOneTypesEnabled() || !newCount.equals(oldCount)) {
            logPassengerChangeEvent("change_pax_confirm",
                    event.getPreviousSelection(),
                    event.getCurrentSelection(),
                    (Long) rideDetails.getRideId().orElse(null),
                    null,
                    null,
                    PassengerCountFormatter.format(event.getNewPassengers()),
                    PassengerCountFormatter.format(event.getOldPassengers()));
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePassengersStart(final ChangePassengersStartEvent event) {
        Long rideId = (Long) rideDetails.getRideId().orElse(null);
        String passengerCount = PassengerCountFormatter.format(event.getPlusOneTypes());
        Analytics.logEventWithAttributes("change_pax_start", MParticle.EventType.Transaction,
                new ChangePaxStartAttributes(this, event, passengerCount, rideId));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangePlusOneTypeEvent(PassengerCountChangedEvent event) {
        List<PlusOneType> pavList = heartbeatScheduler.getCurrentPlusOneTypes();

        // An empty cached list falls back to the loaded types, so the start event below still
        // carries a label.
        if (CollectionUtils.isCollectionEmpty(pavList)) {
            pavList = heartbeatScheduler.loadPlusOneTypes(this);
        }
        // The start event is logged before the fetch, so it is recorded even if the fetch then
        // fails.
        onChangePassengersStart(new ChangePassengersStartEvent(HeartbeatScheduler.labelFor(pavList), pavList));

        final PassengersDrawer passengersDrawer = new PassengersDrawer(this);

        heartbeatScheduler.fetchPlusOneTypes(this, response -> {
            log.debug("ChangePassengers: OnResponse");
            passengersController.showBubble();

            passengersDrawer.showPassengers(response, heartbeatScheduler.getCurrentPlusOneTypes())
                    .setCloseListener(v -> {
                        // The field is read once into a local, so the null check and the hide call
                        // act on the same sheet.
                        GenericBottomSheetView sheetView = bottomSheetView;
                        if (sheetView != null) {
                            sheetView.hide();
                        }
                    }).setSelectionCallback(pickedVehicles -> confirmPassengers(pickedVehicles, response.getPlusOneType()));

            showBottomSheet(passengersDrawer, response);

            Analytics.logEventWithAttributes("change_pax_drawer_impression", MParticle.EventType.Other, new RideIdProperties(this));
        }, volleyError -> {
            log.error("ChangePassengers: onErrorResponse", volleyError);
            // The bubble is shown again on failure as well as on success, so it does not stay
            // hidden after an error.
            showErrorDialog(volleyError, (dialog, which) -> {
                passengersController.showBubble();
                bottomSheetView.setState(5);
            });
        }, result -> passengersController.hideBubble());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChoosePersona(@NonNull Persona event) {
        log.debug("Persona changed, sending HB");
        // A persona change is sent to the server at once instead of waiting for the next scheduled
        // heartbeat.
        sendExtraHeartbeat();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollapseProfilePaymentHide(CollapseProfilePaymentHideEvent event) {
        bookingController.updateVisibility(false, true, false);
    }

    // Reconfigures the drawer toggle after a configuration change such as a locale change
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        log.debug("LocaleChange: onConfigurationChanged");
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfirmProposalClick(ConfirmProposalClickEvent event) {
        // For public transport with no pickup set, the booking goes through the dialog instead of
        // being booked here.
        if (RideSupplier.PUBLIC_TRANSPORT.equals(rideSupplier) && !rideController.isPickupSet()) {
            ProposalEntry proposal = rideController.getProposalEntry();
            // A dialog shown on a finishing activity would have no valid window, so nothing is
            // shown then.
            if (!isFinishing() && proposal != null) {

                logMParticleEvent("BookRide", (Map) new ProposalCostParams(this, proposal));
                publicTransportDialog = new PublicTransportDialog(this, proposal.getProposal().getRideInfo().getPublicTransportInfo(), proposal.getProposal().getRideInfo().getPickup().getLocation().getDescription(),
                        new PublicTransportCallback(this));
                publicTransportDialog.show();
            }
        } else {
            if (!rideController.isPriceUnchanged() && !getExpenseCodeMandatoryController().isExpenseCodeRequired()) {
                // no expense code is needed, so the proposal is accepted right away
                getBottomButtonsController().lockBottomButtons();
                // The waiting flag, locked buttons and disabled proposal clicks are all set before
                // bookRide, so a second tap cannot start another booking.
                awaitingProposal = true;
                log.debug("BOOK_FLOW, acceptProposalPriceDecrease: disable confirm proposal button click");
                showProgressLayout();
                setProposalClicksEnabled(false);
                bookRide();
            } else if (expenseCodeMandatoryController.isExpenseCodeRequired()) {
                TransitionSet transition = new AutoTransition();
                // The expense code list is left out of the animation and is not animated with the
                // layout.
                transition.excludeTarget(R.id.rvExpenseCodes, true);

                // The delayed transition must begin before the ride and state are cleared so those
                // view changes are animated.
                TransitionManager.beginDelayedTransition(findViewById(R.id.rideFlowLayout), transition);
                rideController.clearRide();
                resetRideState();
                RecentExpenseCode expenseCode = recentExpenseCodeRepository.getRecentExpenseCode();

                // the recent expense code is reused only for the same pickup and dropoff
                boolean isRequestTheSame = rideController != null && expenseCode != null
                        && null != passengersController
                        && rideController.getPickupLatLng() != null
                        && rideController.getPickupLatLng().latitude == expenseCode.getPickupLatLng().latitude
                        && rideController.getPickupLatLng().longitude == expenseCode.getPickupLatLng().longitude
                        && rideController.getDropoffLatLng() != null
                        && rideController.getDropoffLatLng().latitude == expenseCode.getDropoffLatLng().latitude
                        && rideController.getDropoffLatLng().longitude == expenseCode.getDropoffLatLng().longitude;

                log.debug("EXPENSE_CODE, isRequestTheSame = " + isRequestTheSame);

                // Passing null clears any code left from an earlier request.
                getExpenseCodeMandatoryController().setExpenseCode(isRequestTheSame ? expenseCode : null);

                handleMapAction(MapAction.ORIGIN_DESTINATION, false);

                if (getRideController() != null) {
                    getRideController().refreshRideState();
                }
            }
        }

    }
}
