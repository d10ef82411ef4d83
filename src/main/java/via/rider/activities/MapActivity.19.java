package via.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import via.rider.components.DialogCallback;
import via.rider.components.ViaDrawerLayout;
import via.rider.components.map.PassengersBubble;
import via.rider.controllers.PickupController;
import via.rider.controllers.PrebookedController;
import via.rider.controllers.RideMarkerPresenter;
import via.rider.controllers.map.RideProposalController;
import via.rider.dialog.EmailVerificationDialog;
import via.rider.dialog.FeedbackDialog;
import via.rider.dialog.SubscriptionRequiredDialog;
import via.rider.fragments.MapFragment;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.LocationType;
import via.rider.frontend.entity.location.RideLocation;
import via.rider.frontend.entity.ride.ButtonAction;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AirportServiceInactive;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.EmailVerificationError;
import via.rider.frontend.error.NoAlternativeCreditCardError;
import via.rider.frontend.error.OriginDestinationInDifferentAirports;
import via.rider.frontend.error.OriginDestinationInSameAirport;
import via.rider.frontend.error.OriginInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.PreScheduleProposalFailed;
import via.rider.frontend.error.RideRequestRefused;
import via.rider.frontend.error.RideStatusError;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.error.SubscriptionRequiredError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.listeners.ErrorListener;
import via.rider.frontend.listeners.ResponseListener;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.CancellationDetailsResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PricingProposalResponse;
import via.rider.frontend.response.ProposalsResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.frontend.response.RideFeedbackResponse;
import via.rider.frontend.response.SpreadTheLoveResponse;
import via.rider.listeners.ApiAvailableTask;
import via.rider.listeners.ApiRetrofitClient;
import via.rider.listeners.RideEventsListener;
import via.rider.listeners.RouteListener;
import via.rider.managers.HeartbeatScheduler;
import via.rider.model.FailureInvestigation;
import via.rider.model.RideSearchState;
import via.rider.model.RideState;
import via.rider.model.UserHelpInfo;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RateRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.Analytics;
import via.rider.util.DialogUtils;
import via.rider.util.EmailSender;
import via.rider.util.Logger;
import via.rider.util.Optional;
import via.rider.util.SafeCall;
import viavan.rider.R;

/**
 * This is the map screen. Its nested listeners handle booking, cancellation, feedback and
 * heartbeat responses, and they all share this activity's flags and controllers.
 */
public class MapActivity extends AddressSearchActivity implements ApiRetrofitClient, MapFragment.MapPreparationListener, ApiAvailableTask, RouteListener, RideEventsListener
{
    protected static final Logger log = Logger.getLogger(MapActivity.class);

    RideFeedbackRepository rideFeedbackRepository;

    FeedbackDialog feedbackDialog;

    Handler handler;

    public interface Action2
    {
        void method();
    }

    protected interface ActionCallback
    {
        void onConfirm();
        void onNegative();
    }

    protected PickupController pickupController;

    protected PassengersBubble passengersBubble;

    protected PrebookedController rideController;

    protected RideMarkerPresenter passengersController;

    private RideProposalController cameraListener;

    private HeartbeatScheduler heartbeatScheduler;

    protected ViaDrawerLayout drawerLayout;

    protected RideLocation dropoffLocation;

    protected String originAddressForProposal;

    protected String addressLine3;

    protected LatLng dropoffLatLng;

    private RecentExpenseCodeRepository recentExpenseCodeRepository;

    private DialogCallback cancelRideDialog;

    private RateRepository rateRepository;

    protected Integer feedbackRating;

    protected String feedbackResponseText;

    private ZoomTrackingRepository zoomTrackingRepository;
    protected ProposalType proposalType;

    protected boolean bookingStarted = false;

    protected boolean rideBooked = false;

    protected LocationType activeRoute = null;

    protected boolean bookingInProgress = false;

    protected boolean bookingConfirmed = false;

    protected boolean feedbackSent = false;

    protected PricingBreakdownRepository pricingBreakdownRepository;

    protected UserHelpInfoRepository userHelpInfoRepository;

    protected RideSearchState bookingParams = new RideSearchState();

    protected boolean awaitingProposal = false;

    protected boolean forceCancel = false;

    protected boolean bookingRequestPending = false;

    private long lastClickTime = 0L;

    private boolean heartbeatForced = false;

    protected boolean bookFlowWaiting = false;

    private boolean rebookFlag = false;

    /**
     * The rebook choice and passenger count are captured when the cancel is requested, because the
     * activity state may change before the response arrives.
     */
    protected class CancelRideResponseListener implements ResponseListener<CancelRideResponse>
    {
        private boolean isRebook;
        private int passengerCount;

        CancelRideResponseListener(boolean isRebook, int passengerCount)
        {
            this.isRebook = isRebook;
            this.passengerCount = passengerCount;
        }

        @Override
        public void onResponse(CancelRideResponse response)
        {
            hideCancelProgress();
            getRequestTracker().trackCancelRide(response);
            hideProgressLayout2();

            // Set before branching so the flag reflects this response in both paths.
            rebookFlag = isRebook;

            // A rebook keeps the passenger count captured when the cancel was requested. The state
            // is reset and a heartbeat is sent before the new proposal request goes out, so the
            // new request starts from a clean ride state.
            if (isRebook)
            {
                passengersController.setPassengerCount(passengerCount);
                resetRideState();
                sendImportantHeartbeat(false);
                resetState("OnCancelRideResponse + isRebook");
                runWithCredentials(credentials -> sendProposalRequest(credentials, isRebook, passengerCount));
            }
            else
            {
                if (getRideStateManager().getCurrentRide() != null)
                {
                    log.debug("BOOK_FLOW, clearRideRepositories() 2");
                    clearRepositories();
                    showRideSheet();
                    log.debug("onCancelRideResponse sending important hearbeat");
                    setRideType(RideSupplier.VIA);
                }
                // Both paths of a plain cancel clear the active rides from the scheduler and
                // return the passenger count to 1.
                heartbeatScheduler.setActiveRides((List) null);
                passengersController.setPassengerCount(1);
            }
        }
    }

    /**
     * This handles a failed cancel request. Auth errors are routed to AuthErrorHandler, and other
     * errors get a generic dialog.
     */
    protected class CancelRideErrorListener implements ErrorListener
    {
        @Override
        public void onErrorResponse(APIError error)
        {
            getRequestTracker().trackCancelRideError(error);
            hideProgressLayout2();

            // An error dialog is shown only while a current ride exists. Without one, the failure
            // is only tracked.
            if (getRideStateManager().getCurrentRide() != null)
            {
                // Rethrown to dispatch on the concrete error type
                try {
                    throw error;
                }
                catch (AuthError e)
                {
                    AuthErrorHandler.handle(MapActivity.this, e);
                } catch (APIError e) {
                    log.debug("Cancel ride error");
                    showErrorDialog((Throwable) e, (DialogInterface.OnClickListener) null);
                }
            }

            // This reset runs even when no current ride exists, which is also when no error dialog
            // is shown.
            heartbeatScheduler.setActiveRides((List) null);

            passengersController.setPassengerCount(1);
        }
    }

    /**
     * This handles a failure when fetching cancellation status or fees. A RideStatusError shows
     * its message, and other errors offer an extra heartbeat on dismissal.
     */
    protected class CancelRideStatusErrorListener implements ErrorListener
    {
        @Override
        public void onErrorResponse(APIError error)
        {
            hideCancelProgress();
            hideProgressLayout2();

            // Clicks and bottom buttons are re-enabled before any dialog opens, so the user can
            // act again whatever the error type.
            setProposalClicksEnabled(true);

            getRequestTracker().trackCancellationFeeError(error);

            getBottomButtonsController().setButtonsEnabled(true);

            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (RideStatusError e) {
                DialogUtils.showMessage(MapActivity.this, e.getMessage(), new RideStatusErrorClickListener(this));
            } catch (APIError e) {
                showErrorDialog(e, (dialog, which) -> {
                    log.debug("Cancel ride error, calling sendExtraHeartbeat() 12");
                    sendExtraHeartbeat();
                });
            }
        }
    }

    /**
     * This shows the cancel confirmation once the fee details arrive. A null response is
     * tolerated.
     */
    protected class CancellationFeeListener implements ResponseListener<CancellationDetailsResponse>
    {
        @Override
        public void onResponse(CancellationDetailsResponse response)
        {
            hideProgressLayout2();
            getRequestTracker().trackCancellationFee(response);

            setProposalClicksEnabled(true);

            String message;
            // The message and title are filled in alternately. With a fee explanation, the dialog
            // has that text as its message and an empty title. Without one, it has the default
            // cancel title and an empty message.
            if (response != null && response.getCancellation() != null && response.getCancellation().getFeeExplanation() != null)
            {
                message = response.getCancellation().getFeeExplanation();
            } else
            {
                message = "";

            }
            String title;
            // TextUtils.isEmpty treats null as empty, so a null fee explanation also gets the
            // default title. A null response or cancellation leaves both title and message empty.
            if (response != null && response.getCancellation() != null &&
                    TextUtils.isEmpty(response.getCancellation().getFeeExplanation()))
            {
                title = getResources().getString(R.string.cancel_ride_dialog_title);
            } else
            {
                title = "";
            }

            // Yes resets the ride session. No only re-enables the bottom buttons that were
            // disabled while the fee was fetched.
            cancelRideDialog = DialogUtils.showConfirmationDialog(MapActivity.this,
                    title,
                    message,
                    getString(R.string.yes),
                    (dialog, which) -> resetRideSession(),
                    getString(R.string.no),
                    (dialog, which) -> getBottomButtonsController().setButtonsEnabled(true), false);
        }
    }

    /**
     * This handles a prescheduled booking by converting the response into ProposalsResponse for
     * the shared booking handler.
     */
    private class BookPrescheduledRideListener implements ResponseListener<PricingProposalResponse>
    {
        // Transform PricingProposalResponse response to ProposalsResponse for it to go through the regular flow of BookFlow
        @Override
        public void onResponse(PricingProposalResponse response)
        {
            log.debug("OnBookPrescheduledRideResponseListener.onResponse()");

            // A missing response, controller or selected time slot sends a bare APIError to the
            // preschedule error path. It matches no specific catch there, so it falls through to
            // the generic error dialog.
            if (response == null || getPickupDropoffController() == null || rideController.getSelectedTimeSlot() == null)
            {
                new PrescheduleErrorListener().onErrorResponse(new APIError());
            } else
            {
                // The pricing proposal is repackaged so that the normal booking handler can
                // process it. The currency is fixed to the US locale's code, "USD".
                ProposalsResponse proposalsResponse = new ProposalsResponse(
                        response.getUUID(),
                        response.getProposal(),
                        null,
                        null,
                        response.getPricingMessage(),
                        Currency.getInstance(Locale.US).getCurrencyCode(),
                        0,
                        null,
                        null);

                new BookRideResponseListener().onResponse(proposalsResponse);
            }
        }
    }

    /**
     * Successful booking is the only place in these listeners where rideBooked becomes true and
     * rideState becomes REQUESTED_RIDE.
     */
    protected class BookRideResponseListener implements ResponseListener<ProposalsResponse>
    {
        @Override
        public void onResponse(ProposalsResponse response)
        {
            // Cleared first so the pending flag never outlives this response, even though the
            // later steps depend on the response contents.
            bookingRequestPending = false;
            log.debug("BOOK_FLOW, Enable top view clicks 3");
            setCurrentDialog(null);

            Map<String, String> proposalParams = bookingParams.getTrackingParams();
            // The uuid is added to the tracking params only when it is non-empty.
            if(!TextUtils.isEmpty(response.getUUID())) {
                proposalParams.put("uuid", response.getUUID());
            }

            putProposalTrackingParams(proposalParams, dropoffLatLng);

            handleProposalsResponse(response, "");
            hideProgressLayout2();
            if (MapActivity.this.mapFragment != null) { MapActivity.this.mapFragment.setMapClickable(true); }

            updateRideAddresses(originAddressForProposal, addressLine3);
            bookFlowWaiting = false;
            getRequestTracker().trackBookRide(response);
            // These flags move the flow into the requested-ride state only after the proposals
            // have been handled and the addresses updated.
            rideBooked = true;
            MapActivity.this.updateRideFlowState(false);
            rideState = RideState.REQUESTED_RIDE;
            bookingInProgress = false;
        }
    }

    /**
     * This is the booking failure handler. Apart from the try-again case, it restores pickup, map
     * and dropoff controls before showing an error-specific dialog.
     */
    protected class BookFlowErrorListener implements ErrorListener
    {

        @Override
        public void onErrorResponse(APIError error) {
            bookingRequestPending = false;
            setCurrentDialog(null);

            putProposalTrackingParams(bookingParams.getTrackingParams(), dropoffLatLng);
            getRequestTracker().trackBookRideError(error);

            // A refused or inactive-service error with prescheduling allowed only shows the
            // try-again option. The pickup, map and request state are left untouched, and no
            // dialog is shown.
            if (SafeCall.isAnyOf(error, RideRequestRefused.class, ServiceInactiveError.class) && cityRepository.allowPreschedulingRides() && rideController != null)
            {
                log.debug("Prescheduling: show try again btn");
                rideController.showTryAgain(error);
            }
            else
            {
                log.debug("BOOK_FLOW, Enable top view clicks 4");
                enableViewsAfterPickupDropoffSet();
                pickupController.restorePickup();
                getPickupDropoffController().showProgress(false);
                if (mapFragment != null) { mapFragment.setMapClickable(true); }

                setDropoffEnabled(false);
                hideProgressLayout2();

                // The pending request is reset and booking confirmation cleared only on the
                // full-reset path, not when the try-again option is shown.
                getRideStateManager().resetRequest();

                bookingConfirmed = false;

                // Rethrown to dispatch on the concrete error type
                try {
                    throw error;
                }
                catch (OriginDestinationInSameAirport | OriginDestinationInDifferentAirports | AuthError | NoAlternativeCreditCardError e) {
                    DialogUtils.showMessage(MapActivity.this, e.getMessage(), (dialog, which) -> showRideSheet());
                }
                catch (AirportServiceInactive e)
                {
                    DialogUtils.showMessage(MapActivity.this, e.getMessage(), (dialog, which) -> dropRepositories());
                }
                catch (OriginInvalid e)
                {
                    DialogUtils.showMessage(MapActivity.this, e.getMessage(), (dialog, which) -> resetPickupState());
                }
                catch (RideRequestRefused e)
                {
                    log.debug("Got signposting (FTTG) error : " + e);
                    showRideRefused(e);
                }
                catch (EmailVerificationError emailVerificationError)
                {
                    log.debug("EmailVerificationError : " + emailVerificationError);

                    // Show Dialog
                    if (emailVerificationError.getAnnouncement() != null)
                    {
                        // Both dialog callbacks share this map, so action_type holds the value of
                        // the last action taken.
                        HashMap<String, String> logEventProps = new HashMap<>();
                        logEventProps.put("origin", "set_dropoff");

                        EmailVerificationDialog dialog;
                        dialog = new EmailVerificationDialog(
                                MapActivity.this, emailVerificationError.getAnnouncement(),
                                null,
                                view -> {
                                    logEventProps.put("action_type", "close_popup");
                                    Analytics.logEventWithAttributes("email_validation_resend_email", MParticle.EventType.Transaction, logEventProps);
                                    showRideSheet();
                                },
                                action ->
                                {
                                    if (ButtonAction.RESEND_EMAIL.equals(action))
                                    {
                                        logEventProps.put("action_type", "resend_mail");
                                        Analytics.logEventWithAttributes("email_validation_resend_email", MParticle.EventType.Transaction, logEventProps);
                                        showRideSheet();
                                        requestResendVerificationEmail();
                                    } else if (ButtonAction.OPEN_MAIL.equals(action))
                                    {
                                        showRideSheet();
                                        EmailSender.openMailApp((Context) MapActivity.this);
                                    }
                                });
                        dialog.show();
                    }
                }
                catch (SubscriptionRequiredError subscriptionError)
                {
                    // The announcement is read from error, which is the same object as
                    // subscriptionError.
                    new SubscriptionRequiredDialog(MapActivity.this, error.getAnnouncement(), action -> {
                        if (ButtonAction.OPEN_SUBSCRIPTION_FORM.equals(action))
                        {
                            startViaPassActivity(null);
                        }
                        showRideSheetIfNotRiding();

                    }).show();
                }
                catch (CreditCardInvalid | PaymentError e)
                {
                    handlePaymentError(e);
                } catch (APIError e) {
                    showErrorDialog(e, (dialog, which) -> showRideSheetIfNotRiding());
                }
            }
        }
    }

    private class PrescheduleErrorListener implements ErrorListener
    {
        @Override
        public void onErrorResponse(APIError error)
        {
            // This mirrors the booking error reset but leaves the ride request and
            // bookingConfirmed as they are. It also handles PreScheduleProposalFailed as a plain
            // message.
            log.debug("BOOK_FLOW, Enable top view clicks 5");
            enableViewsAfterPickupDropoffSet();
            pickupController.restorePickup();
            getPickupDropoffController().showProgress(false);
            if (MapActivity.this.mapFragment != null) { MapActivity.this.mapFragment.setMapClickable(true); }

            setDropoffEnabled(false);

            hideProgressLayout2();

            try
            {
                throw error;
            } catch (PreScheduleProposalFailed | OriginDestinationInSameAirport | OriginDestinationInDifferentAirports | AuthError e)
            {
                DialogUtils.showMessage(MapActivity.this, e.getMessage(), (dialog, which) -> showRideSheet());
            } catch (AirportServiceInactive e)
            {
                DialogUtils.showMessage(MapActivity.this, e.getMessage(), (dialog, which) -> dropRepositories());
            } catch (OriginInvalid e)
            {
                DialogUtils.showMessage(MapActivity.this, e.getMessage(), (dialog, which) -> resetPickupState());
            } catch (CreditCardInvalid | PaymentError e)
            {
                handlePaymentError(e);
            } catch (APIError e)
            {
                showErrorDialog(e, (dialog, which) -> showRideSheetIfNotRiding());
            }
        }
    }

    /**
     * This handles a failed dropoff lookup. Auth errors go to AuthErrorHandler, and other
     * non-TException errors show a generic location error.
     */
    class BookFlowErrorListenerCallback implements ErrorListener
    {
        @Override
        public void onErrorResponse(APIError error) {
            log.debug("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();

            // The dropoff is cleared for every error type before dispatching.
            dropoffLocation = null;

            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (TException e) {
                // A TException with an empty message is ignored without a dialog, and the dropoff
                // selection is not cleared.
                if (!TextUtils.isEmpty(e.getMessage())) {
                    clearDropoffSelection();
                    showErrorDialog((Throwable) e, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError e) {
                showLocationError(null, null);
            }
        }
    }

    /**
     * A successful feedback submission marks the feedback as sent, then decides between the
     * details options and the rate prompt.
     */
    protected class RideFeedbackListener implements ResponseListener<RideFeedbackResponse>
    {
        private long feedbackId;

        public RideFeedbackListener(long feedbackId)
        {
            this.feedbackId = feedbackId;
        }
        @Override
        public void onResponse(RideFeedbackResponse response)
        {
            rideFeedbackRepository.setFeedbackSent(feedbackId);
            feedbackResponseText = null;
            hideProgressLayout2();
            feedbackSent = true;

            // The help info update is skipped when no credentials are stored.
            Optional<Credentials> credentials = MapActivity.this.credentialsRepository.getCredentials();
            if(credentials.isPresent() )
            {
                long userId = credentials.get().getId();
                UserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(userId);
                if (userHelpInfo != null)
                {
                    // Setting -1 clears the stored feedback ride id for this user once the
                    // feedback has been accepted.
                    userHelpInfo.setFeedbackRideId(-1L);
                    userHelpInfoRepository.updateUserHelpInfo(userId, userHelpInfo);
                }
            }

            if (!TextUtils.isEmpty(response.getFeedbackResponseText()))
            {
                feedbackResponseText = response.getFeedbackResponseText();
                // feedbackRating is unboxed here and at the rate checks below, so it must be set
                // before this response arrives; a null rating would throw NullPointerException.
                if (feedbackRating > 0 && response.getRiderFeedbackDetailsOptions() != null &&
                        response.getRiderFeedbackDetailsOptions().getOptions() != null
                    )
                {
                    log.info("Ride feedback message = " + feedbackResponseText);
                    onRideFeedbackResult(feedbackId, response.getRiderFeedbackDetailsOptions(), false);
                } else
                {
                    // Here the rate window counts as shown only for a 5 rating when the rate
                    // prompt has not been selected before. The thank-you dialog appears only in
                    // that case.
                    boolean hasRateWindowAppeared = feedbackRating == 5 && !rateRepository.isSelected();
                    onRideFeedbackResult(feedbackId, response.getRiderFeedbackDetailsOptions(), hasRateWindowAppeared);
                    if (hasRateWindowAppeared)
                    {
                        DialogUtils.showInfoDialog(MapActivity.this, getString(R.string.rate_thank_you),
                                response.getFeedbackResponseText(), getString(R.string.ok));
                    }
                }
            } else {
                // With no response text, any rating of 5 counts as the rate window having
                // appeared, whatever the rate repository says.
                boolean hasRateWindowAppeared = feedbackRating == 5;
                onRideFeedbackResult(feedbackId, response.getRiderFeedbackDetailsOptions(), hasRateWindowAppeared);
            }
        }
    }

    /**
     * Despite its name, this listener handles heartbeat responses.
     */
    class ProposalResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse response) {
            handleHeartBeatResponse(response);
            // heartbeatForced tells the ride update listeners whether this heartbeat was requested
            // out of schedule.
            notifyRideUpdate(response, heartbeatForced);
        }
    }

    class RideFeedbackResponseListener implements ResponseListener<RideFeedbackDetailsResponse> {

        @Override
        public void onResponse(RideFeedbackDetailsResponse response) {
            // The dialog is dismissed only while it is showing and the activity is not finishing,
            // which avoids touching a window that is being torn down.
            if (!MapActivity.this.isFinishing() && feedbackDialog != null && feedbackDialog.isShowing()) {
                feedbackDialog.dismiss();
            }

            if (response.getFeedbackText() != null && !TextUtils.isEmpty(response.getFeedbackText()))
            {
                DialogUtils.showMessage(MapActivity.this, response.getFeedbackText(), new RideFeedbackDetailsClickListener(this));
            } else {
                showRateAppWhenPossible(new FailureInvestigation(RideFeedbackResponseListener.class, "OnRideFeedbackDetailsResponse::else"));
            }
        }
    }

    class RideFeedbackDetailsErrorListener implements ErrorListener
    {
        @Override
        public void onErrorResponse(APIError error)
        {
            try {
                throw error;
            } catch (AuthError e) {
                AuthErrorHandler.handle(MapActivity.this, e);
            } catch (APIError e) {
                showErrorDialog(e, new RideFeedbackDetailsErrorClickListener(this));
            }
        }
    }

    class HeartBeatErrorListener implements ErrorListener
    {
        @Override
        public void onErrorResponse(APIError error)
        {
            // Both helpers are null-checked, so a heartbeat error arriving while these are
            // unavailable is still dispatched.
            if (getRequestTracker() != null)
            {
                getRequestTracker().trackHeartbeatError(error);
            }

            if (getRideStateManager() != null)
            {
                getRideStateManager().onHeartbeatError(error);
            }

            try {
                throw error;
            }
            catch (AuthError e)
            {
                // The heartbeat is stopped before auth handling so polling does not continue with
                // rejected credentials.
                stopHeartbeat();
                AuthErrorHandler.handle(MapActivity.this, e);
            }
            catch (UnsupportedAppVersion e)
            {
                // Errors other than auth are only logged. The heartbeat keeps running and no
                // dialog is shown.
                log.error("MapActivity.OnHeartBeatError UnsupportedAppVersion: " + e.getMessage());
            }
            catch (TException e)
            {
                log.error("MapActivity.OnHeartBeatError TException: " + e.getMessage());
            }
            catch (APIError e)
            {
                log.error("MapActivity.OnHeartBeatError APIError: " + e.getClass().toString() + ": " + e.getMessage());
            }
        }
    }

    private class EnjoyTheRideErrorListener implements ErrorListener
    {
        private Activity activity;
        private EnjoyTheRideErrorListener(Activity activity)
        {
            this.activity = activity;
        }
        @Override
        public void onErrorResponse(APIError error)
        {
            hideProgressLayout2();
            getRequestTracker().trackEnjoyTheRideStringsError(error);
            try
            {
                throw error;
            }
            catch(APIError e)
            {
                log.error("OnGetEnjoyTheRideScreenStringsError APIError: " + e.getClass().toString() + ": " + e.getMessage());
                showErrorDialog((Throwable) e, (DialogInterface.OnClickListener) null);
            }
        }
    }

    private class EnjoyTheRideStringsListener implements  ResponseListener<SpreadTheLoveResponse>
    {
        @Override
        public void onResponse(SpreadTheLoveResponse response)
        {
            getRequestTracker().trackEnjoyTheRideStrings(response);
            hideProgressLayout2();
        }
    }
}
