package via.rider.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.leanplum.Leanplum;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.analytics.EventTracker;
import via.rider.analytics.event.signup.LogoutSuccessEvent;
import via.rider.components.CustomButton;
import via.rider.components.InRideLocationButton;
import via.rider.components.map.AcceptedProposalView;
import via.rider.components.map.ExpenseCodeMandatoryView;
import via.rider.components.map.PassengersBubble;
import via.rider.components.map.PickupDropoffAddressView;
import via.rider.controllers.BottomButtonsController;
import via.rider.controllers.BookingController;
import via.rider.controllers.InRideController;
import via.rider.controllers.PickupController;
import via.rider.controllers.PickupDropoffPresenter;
import via.rider.controllers.PrebookedController;
import via.rider.controllers.RideController;
import via.rider.controllers.RideMarkerPresenter;
import via.rider.controllers.RideStateController;
import via.rider.controllers.map.RideProposalController;
import via.rider.eventbus.event.AcceptProposalEvent;
import via.rider.eventbus.event.CallDriverEvent;
import via.rider.eventbus.event.MapPaddingEvent;
import via.rider.eventbus.event.RideSupplierEvent;
import via.rider.eventbus.event.TippingInfoEvent;
import via.rider.eventbus.event.ZoomModeCancelEvent;
import via.rider.fragments.MapFragment;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.polygon.ServicePolygon;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.TException;
import via.rider.frontend.listeners.ErrorListener;
import via.rider.frontend.listeners.ResponseListener;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.interfaces.ApiAvailableTask;
import via.rider.interfaces.ApiRetrofitClient;
import via.rider.interfaces.MapCallback;
import via.rider.listeners.RouteListener;
import via.rider.model.AddressType;
import via.rider.model.FailureInvestigation;
import via.rider.model.MarkerType;
import via.rider.model.RecentExpenseCode;
import via.rider.model.UserHelpInfo;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.AddressHistoryRepository;
import via.rider.repository.EmailVerificationRepository;
import via.rider.repository.ExpenseCodesRepository;
import via.rider.repository.LastFeedbackRepository;
import via.rider.repository.LastProposalInfoRepository;
import via.rider.repository.MainActionsRepository;
import via.rider.repository.PricingBreakdownRepository;
import via.rider.repository.RecentExpenseCodeRepository;
import via.rider.repository.RideCounterRepository;
import via.rider.repository.RideFeedbackRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.ZoomTrackingRepository;
import via.rider.util.AppInboxBadgeHelper;
import via.rider.util.KeyboardUtils;
import via.rider.util.Logger;
import via.rider.util.Optional;
import via.rider.util.UiUtils;
import via.rider.util.EmailSender;
import viavan.rider.R;

/**
 * Class representing the Ride Request Map Activity and its actions
 */
public class MapActivity extends AddressSearchActivity implements
        ApiRetrofitClient,
        MapFragment.MapPreparationListener,
        ApiAvailableTask,
        RouteListener,
        MapCallback {

    protected static final Logger log = Logger.forClass(MapActivity.class);

    protected boolean destroyed = false;

    protected String pickupAddress;
    protected String destinationAddress;

    protected PickupDropoffPresenter pickupDropoffController;
    protected PickupController pickupController;
    protected PrebookedController rideController;
    protected RideProposalRepository rideProposalRepository;
    protected RideController acceptedProposalController;
    protected PricingBreakdownRepository pricingBreakdownRepository;
    protected BottomButtonsController bottomButtonsController;
    protected BookingController bookingController;
    protected InRideController inRideController;
    protected InRideLocationButton inRideLocationButton;
    protected View bottomOverlayView;
    protected List<View> overlayViews;
    protected PassengersBubble passengersBubble;
    protected ABTestingRepository abTestingRepository;
    protected RideMarkerPresenter passengersController;
    RideCounterRepository rideCounterRepository;
    RideFeedbackRepository rideFeedbackRepository;
    protected UserHelpInfoRepository userHelpInfoRepository;
    private RideProposalController cameraListener;
    private MainActionsRepository mainActionsRepository;

    @Nullable
    protected LatLng originLatLng;

    private ImageView loaderImage;

    Handler handler;

    private RideStateController expenseCodeMandatoryController;

    private ZoomTrackingRepository zoomTrackingRepository;
    private EmailVerificationRepository emailVerificationRepository;

    private LastFeedbackRepository lastFeedbackRepository;

    private RecentExpenseCodeRepository recentExpenseCodeRepository;

    private LastProposalInfoRepository lastProposalInfoRepository;
    private AnimationDrawable loadingAnimation;
    private String acceptProposalMessage;
    private boolean bookingInProgress2 = false;
    protected View contentView;
    protected boolean clicksEnabled = false;
    protected boolean bookingStarted = false;
    protected boolean destinationButtonsClickable = false;

    private boolean pendingRefresh = false;
    public boolean autoFollowEnabled = true;


    /**
     * A ride counts as in progress exactly when rideState holds a ride id.
     */
    protected boolean isDuringRide2() {
        Optional<Long> rideIdOptional = rideState.getRideId();
        log.info("BOOK_FLOW, isDuringRide = " + rideIdOptional.isPresent());
        return rideIdOptional.isPresent();
    }


    MarkerType activeLocationType = MarkerType.PICKUP;
    boolean hasPendingBook = true;

    private boolean boardedDropoffShown = false;
    /**
     * Volatile because the flag is read and written from more than one thread.
     */
    volatile boolean heartbeatActive = false;

    protected boolean proposalVisible = false;
    /**
     * Interval in milliseconds: 1000 * 60 / 2 = 30000, so 30 seconds.
     */
    protected int heartbeatDelay = 1000 * 60 / 2;

    protected TextView pickupEtaText;
    protected boolean etaAvailable = false;
    private boolean bubbleContainsUser = false;

    protected boolean mapPopupActive = false;
    private long lastClickTime = 0;

    public boolean launchedExternally = false;

    private boolean forceRideUpdate = false;

    private boolean logoutPending = false;


    /**
     * The response is handled before listeners are notified. forceRideUpdate is read when the
     * response arrives, not when the request is made.
     */
    class ProposalResponseListener implements ResponseListener<HeartBeatResponse> {

        @Override
        public void onResponse(HeartBeatResponse heartBeatResponse) {
            handleHeartBeatResponse(heartBeatResponse);

            notifyRideUpdate(heartBeatResponse, forceRideUpdate);
        }
    }

    /**
     * Returns true only when the activity is already destroyed, the
     * "ignore_parallel_proposal_requests" A/B flag is on, and less than 3000 ms have passed since
     * lastClickTime. In every other case it reports to the error reporter, except when not
     * destroyed, and returns false.
     */
    private boolean shouldPreventParallelProposal() {

        boolean abBooleanEnabled = abTestingRepository.isABBooleanEnabled("ignore_parallel_proposal_requests");

        if (destroyed) {


            if (abBooleanEnabled) {
                //How much time has passed?
                long timeElapsed = System.currentTimeMillis() - lastClickTime;

                //Was is bellow 3 seconds?
                if (timeElapsed < TimeUnit.SECONDS.toMillis(3)) {
                    log.debug("We have succesfully prevented a parallel proposal request.");
                    ViaRiderApplication.getInstance().getErrorReporter().report("We have succesfully prevented a parallel proposal request.");
                    return true;
                } else {
                    log.debug("We have a parallel proposal that was triggered and not stopped, because it's NOT within the 3 seconds range");
                    ViaRiderApplication.getInstance().getErrorReporter().report("We have a parallel proposal that was triggered and not stopped, because it's NOT within the 3 seconds range");
                    return false;
                }

            } else {
                log.error("We have a parallel proposal that was triggered and not stopped due to leanplum var. This user MAY experience a UI issue.");
                ViaRiderApplication.getInstance().getErrorReporter().report("We have a parallel proposal that was triggered and not stopped due to leanplum var. This user MAY experience a UI issue.");
            }

        }

        return false;
    }

    class BookFlowErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError originalError) {
            log.info("BOOK_FLOW, Enable top view clicks 19");
            enableViewsAfterPickupDropoffSet();
            // Views are re-enabled and the dropoff cleared before the error is handled, so every
            // error path leaves the screen clickable.
            dropoffLocation = null;
            // Rethrowing the error dispatches on its runtime type. Any APIError not matched by the
            // earlier clauses falls to the last catch and is passed on as a null accept-proposal
            // response.
            try {
                throw originalError;
            } catch (AuthError authError) {
                AuthErrorHandler.handleAuthError(MapActivity.this, authError);
            } catch (TException tException) {
                // A TException with a null or empty message is ignored with no dialog shown.
                if (!TextUtils.isEmpty(tException.getMessage())) {
                    showTripStateIfNeeded();
                    handleError(tException, (DialogInterface.OnClickListener) null);
                }
            } catch (APIError apiError) {
                MapActivity.this.handleAcceptProposalResponse(null, null);
            }
        }
    }

    /**
     * False when the inbox is disabled or the unread count is zero or less.
     */
    private boolean hasInboxBadge() {
        boolean hasInboxBadge = false;
        if (ToolbarTitles.isInboxEnabled()) {
            int unreadCount = AppInboxBadgeHelper.countUnreadInboxMessages();
            log.info("INBOX_CHECK, setToolBarBadge2 = " + unreadCount);
            if (unreadCount > 0) {
                hasInboxBadge = true;
            }
        }
        return hasInboxBadge;
    }


    protected void disableViewsForPickupDropoff() {
        log.info("SUGGESTIONS_ISSUES, disableViewsWhileSettingPickupDropoff");
        getPickupDropoffController().disableViewClicks2();
        getMapPresenter().disableMapInteraction();
        pickupController.disableViews();
        rideController.disableRideViews();
    }

    protected void clearProposalState() {
        showProgressLayout2();
    }

    protected void enableViewsAfterPickupDropoffSet() {

        log.info("SUGGESTIONS_ISSUES, enableViewsAfterPickupDropoffSet");
        getPickupDropoffController().enableViewClicks2();
        if (getMapPresenter() != null) {
            getMapPresenter().enableMapInteraction();
        }
        pickupController.enableViews();
        getBottomButtonsController().setPickUpEnabled(true);
        getBottomButtonsController().setDropOffEnabled(true);
        getBottomButtonsController().setConfirmEnabled(true);

        getBottomButtonsController().setConfirmEnabled(true);
        rideController.enableRideViews();
    }

    public void resetAcceptedProposal() {
        getAcceptedProposalController().hideAcceptedProposal();
        bookingController.setBookingState(false, false, false);
    }


    /**
     * Created lazily from the inflated layout, so it must not be called before the content view is
     * set.
     */
    public RideController getAcceptedProposalController() {
        if (acceptedProposalController == null) {
            AcceptedProposalView acceptedProposalView = (AcceptedProposalView) findViewById(R.id.accepted_proposal_layout);
            acceptedProposalController = new RideController(acceptedProposalView, findViewById(R.id.ivWfrSupportCenterBtn));
        }

        return acceptedProposalController;
    }

    public void showLoadingState() {
        // Shows loading by switching the wheelchair-accessible button into its loading state.
        updateWavButton(true);
    }

    public void loadProfilePaymentAccount() {
        log.info("PROFILES, getAccountDataForProfilePaymentView");
        bookingController.setBookingEnabled(true);
        if (rideController.isTimerRunning()) {
            rideController.setRideEnabled(true);
        }
        loadSessionData(new FailureInvestigation(MapActivity.class, "getAccountDataForProfilePaymentView"));
    }


    /**
     * Each repository is dropped only if it was created. Ride repositories are cleared only when
     * rideState exists. The heartbeat is stopped before the home screen restarts.
     */
    protected void dropRepositories() {
        if (rideCounterRepository != null)
            rideCounterRepository.drop();
        if (credentialsRepository != null)
            credentialsRepository.drop();
        if (recentRideRepository != null)
            recentRideRepository.drop();
        if (rideState != null) {
            log.info("BOOK_FLOW, clearRideRepositories() 3");
            clearRepositories();
        }

        stopHeartbeat();
        log.warn("stopHeartbeat before star");

        UiUtils.restartHome(this);
    }

    /**
     * Starts from the status bar height and adds the booking top offset when the booking
     * controller exists. For example, 63 px plus 120 px gives 183.
     */
    public int getMapTopOffset() {
        //Map padding top included in the offset
        int offset = UiUtils.getStatusBarHeight(this);
        if (bookingController != null)
            offset += bookingController.getTopOffset();
        return offset;
    }

    public void resetViewsState() {
        getBottomButtonsController().hideButtons();
        rideController.cancelTimer();
    }

    /**
     * The bottom offset also starts from the status bar height, not a navigation bar height.
     */
    public int getMapBottomOffset() {
        int offset = UiUtils.getStatusBarHeight(this);
        if (bookingController != null)
            offset += bookingController.getBottomOffset();
        return offset;
    }


    /**
     * Created once on first call. This needs bookingController to be non-null and creates the
     * accepted proposal controller as a side effect.
     */
    public BottomButtonsController getBottomButtonsController() {
        if (bottomButtonsController == null) {

            bottomButtonsController = new BottomButtonsController(
                    (CustomButton) findViewById(R.id.pick_up_button),
                    (CustomButton) findViewById(R.id.drop_off_button),
                    (CustomButton) findViewById(R.id.confirm_proposal_button),
                    bookingController.getButtonTopOffset(),
                    getAcceptedProposalController().getCancelView(),
                    getAcceptedProposalController().getSupportCenterView(),
                    (RelativeLayout) findViewById(R.id.bottomButtonsLayout));

        }
        return bottomButtonsController;
    }

    public void showDialog() {
        runWithCredentials(new ShowDialogAction(this));
    }

    public RideStateController getExpenseCodeMandatoryController() {
        if (expenseCodeMandatoryController == null) {

            ExpenseCodeMandatoryView expenseCodeMandatoryView = (ExpenseCodeMandatoryView) findViewById(R.id.expenseCodeMandatoryView);
            expenseCodeMandatoryController = new RideStateController(this, expenseCodeMandatoryView);
        }
        return expenseCodeMandatoryController;
    }


    public MarkerType getAddressMode() {
        return activeLocationType;
    }


    /**
     * Measures with the full screen width as exact and the screen height as an upper bound. This
     * gives a height even before the layout has been laid out, for example a 1080 x 1920 screen
     * measures at width 1080 with height capped at 1920.
     */
    public int getBottomButtonsHeight() {
        View bottomButtonsLayout = findViewById(R.id.bottomButtonsLayout);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        bottomButtonsLayout.measure(View.MeasureSpec.makeMeasureSpec(point.x, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(point.y, View.MeasureSpec.AT_MOST));
        return bottomButtonsLayout.getMeasuredHeight();
    }


    /**
     * The map top offset is added to the stacked view heights. When booking is allowed it counts
     * the dropoff view plus pickup height, otherwise the pickup view alone.
     */
    public int getPickupDropoffHeight() {
        int bottomSpace = getMapTopOffset();
        int bottomHeight;
        if (getPickupDropoffController().isBookingAllowed()) {
            bottomHeight = getPickupDropoffController().getDropoffViewHeight2() + pickupController.getPickupHeight();
        } else {
            bottomHeight = getPickupDropoffController().getPickupViewHeight2();
        }

        return bottomHeight + bottomSpace;
    }

    /**
     * Stays null until mapPresenter exists, and creation is retried on each call. Callers that
     * dereference the result directly need the map to be ready first.
     */
    public PickupDropoffPresenter getPickupDropoffController() {
        if (pickupDropoffController == null && mapPresenter != null) {
            pickupDropoffController = new PickupDropoffPresenter((PickupDropoffAddressView) findViewById(R.id.pickupDropoffView), mapPresenter);
        }
        return pickupDropoffController;
    }

    protected RideSupplier getServiceType() {
        return serviceType;
    }

    /**
     * Likewise stays null until googleMap is set, and then is created once.
     */
    public RideProposalController getMapController() {
        if (cameraListener == null && googleMap != null) {
            cameraListener = new RideProposalController(this, googleMap);
        }
        return cameraListener;
    }

    protected ServicePolygon getServicePolygonAtCamera() {
        LatLng cameraTarget = getMapPresenter().getCameraTarget();
        log.info("getServicePolygonOnCameraLocation cameraTarget=" + cameraTarget);
        return findServicePolygon(cameraTarget);
    }


    @Override
    public void refreshMapState() {
        super.refreshMapState();

        getMapPresenter().setBottomPadding(getBottomButtonsController().getBottomHeight());
    }

    /**
     * The package extra wins over the web URL extra, and nothing opens when both are null or
     * empty.
     */
    protected void handleWavAppExtras() {
        String linkName = !TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA")) ?
                getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA") :
                !TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA")) ?
                        getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA") :
                        null;
        if (linkName != null) {
            EmailSender.openWavApp(this, TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA")) &&
                            TextUtils.isEmpty(getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA")) ?
                            "com.example.wavapp" : getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA"),
                    getIntent().getStringExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA"));
        }
        // Both extras are removed whatever happened, so handling the same intent again does not
        // reopen the app.
        getIntent().removeExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA");
        getIntent().removeExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA");
    }

    /**
     * Reset the google map camera
     */
    public void resetMapCamera() {
        if (getMapPresenter() != null) {
            getMapPresenter().resetCamera();
        }
    }

    /**
     * Returns null for any marker type other than pickup and dropoff.
     */
    @Override
    protected String getCurrentAddress() {
        if (MarkerType.PICKUP.equals(activeLocationType)) {
            return pickupAddress;
        } else if (MarkerType.DROPOFF.equals(activeLocationType)) {
            return destinationAddress;
        }
        return null;
    }

    protected void hideProgressLayout2() {
        log.info("hideProgressLayout()");
        progressLayout.setVisibility(View.GONE);

        // Clearing the background with 0 first matters because setBackgroundResource skips the
        // reload when given the id already set. Setting it again then yields a fresh loader
        // drawable.
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
        if (loaderImage != null) {
            loaderImage.setBackgroundResource(0);

            loaderImage.setBackgroundResource(R.drawable.marker_loader);
        }
    }

    protected void hideLoadingState() {
        hideProgressLayout2();
    }

    @Override
    public InRideLocationButton getInRideLocationButton() {
        return inRideLocationButton;
    }

    public void resetRideState() {
        if (getMapPresenter() != null) {
            getMapPresenter().resetCameraBounds();
        }
        // The ride controller may not exist yet, so its timer is reset only when present.
        if (rideController != null)
            rideController.resetTimer();
    }


    /**
     * True only when both origin and destination markers exist, pickup is set, email verification
     * is pending and booking is allowed. Any missing piece gives false.
     */
    public boolean isPickupDropoffEditable() {
        return (getMapPresenter() != null && getMapPresenter().getOriginMarker() != null && (getMapPresenter().getDestinationMarker() != null) &&
                (getPickupDropoffController() != null && getPickupDropoffController().isPickupSet() && getPickupDropoffController().isEmailVerificationPending() && getPickupDropoffController().isBookingAllowed()));
    }


    @Override
    protected void onPauseCleanup() {
        // Zoom mode is cancelled on pause only while addresses are editable and the bubble does
        // not contain the user.
        if (isPickupDropoffEditable() && !bubbleContainsUser) {
            onAutocompleteZoomModeCancelEvent(new ZoomModeCancelEvent(true));
        }

        hideMapPopup();
        hideEtaInfo();
        hideSuggestions();
        log.info("BOOK_FLOW, disableViewsWhileSettingPickupDropoff 1");
        disableViewsForPickupDropoff();


        // Bottom actions are hidden after the views are disabled, so nothing stays clickable while
        // paused.
        getBottomButtonsController().setActionsVisible(false);

    }


    @Override
    protected void onCameraIdle() {
        super.onCameraIdle();
        log.info("onCameraChangeFinished");
        log.info("BOOK_FLOW, Enable top view clicks 25 (should solve the issue that happened when clicking on the marker but then doing something that cancels the map movement before the action is finished)");
        // Re-enabling here recovers the views when a map movement started from a marker tap is
        // cancelled before it finishes.
        enableViewsAfterPickupDropoffSet();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptProposalEvent(AcceptProposalEvent event) {
        log.info("EXPENSE_CODE, acceptProposalEvent");
        KeyboardUtils.hideKeyboard(this);
        showProgressLayout2();
        // The ride is booked before the recent expense code is saved or cleared.
        bookRide();
        // The code is saved only when the event and the ride controller both carry a name, the
        // ride controller has a value, and passengersController exists. Otherwise null is saved,
        // which clears the stored code.
        if (event.getExpenseCodeName() != null && rideController != null && rideController.getExpenseCodeName() != null
                && rideController.getExpenseCodeValue() != null && passengersController != null) {
            log.info("EXPENSE_CODE, save recent expense code");
            recentExpenseCodeRepository.save(new RecentExpenseCode(rideController.getExpenseCodeName(), rideController.getExpenseCodeValue(), event.getExpenseCodeName(), event.getExpenseCodeValue()));
        } else {
            log.info("EXPENSE_CODE, clear recent expense code");
            recentExpenseCodeRepository.save(null);
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void askDriverToCall(CallDriverEvent data) {
        runWithCredentials(new CallDriverAction(this));
    }


    @Override
    public void resetMapZoom() {
        // A padding of 0 returns the map to its unpadded zoom.
        setMapPaddings(0);
    }

    /**
     * Only acts while a ride is active and both the pickup and driver markers exist. Otherwise, if
     * the accepted proposal is showing, the paddings go back to their defaults.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeMapPaddingsInRide(MapPaddingEvent data) {
        if (inRideController.isRideActive()) {
            int padTop = getMapPresenter().getTopPadding();
            int inTop = getMapPresenter().getTopInset();
            int padBottom = getMapPresenter().getBottomPadding();
            int inBottom = getMapPresenter().getBottomInset();

            int pad = Math.max(padTop, inTop);
            int bottom = inRideController.getBottomTotalHeight();

            // The top padding is the in-ride top padding plus the larger of the map's top padding
            // and top inset, plus the booking top offset, minus the map_offset_top dimension.
            int top = inRideController.getTopPadding() + pad + (bookingController != null ? bookingController.getTopOffset() : 0) -
                    getResources().getDimensionPixelOffset(R.dimen.map_offset_top);

            if (getMapPresenter().getPickupMarker() != null &&
                    getMapPresenter().getDriverMarker() != null) {

                // computeHeading gives degrees clockwise from north, in the range -180 to 180,
                // from the pickup towards the driver. An absolute value above 90 puts the driver
                // in the southern half around the pickup.
                double heading = SphericalUtil.computeHeading(getMapPresenter().getPickupMarker().getPosition(), getMapPresenter().getDriverMarker().getPosition());
                boolean isHeading = Math.abs(heading) > 90;

                int bottomOffset = Math.max(padBottom, inBottom);

                int left = 0;

                // the horizontal offset depends on where the shown info window lies relative to the heading
                if (bottomOverlayView != null && getMapPresenter().getDriverMarker() != null &&
                        getMapPresenter().getDriverMarker().isInfoWindowShown()) {
                    // Heading bands: 90 < |h| <= 145 shifts by half the overlay width, and |h| >
                    // 145 by half the bottom offset. In the northern half the overlay height is
                    // also added to the top. There, |h| >= 45 shifts by half the width and |h| <
                    // 45 by half the bottom offset. For example, a heading of 120 with a 400 px
                    // overlay gives left = 200.
                    if (isHeading) {
                        if (Math.abs(heading) <= 145) {
                            left = bottomOverlayView.getWidth() / 2;
                        } else {
                            left = bottomOffset / 2;
                        }
                    } else {
                        top += bottomOverlayView.getHeight();
                        if (Math.abs(heading) >= 45) {
                            left = bottomOverlayView.getWidth() / 2;
                        } else {
                            left = bottomOffset / 2;
                        }
                    }

                } else {
                    log.info("BOARDING_CHECK, changeMapPaddingsInRide, mDropffEtaInfoWindow = " + bottomOverlayView + ", doMarker = " + getMapPresenter().getDriverMarker());
                    left = bottomOffset / 2;
                }


                log.info("BOARDING_CHECK, changeMapPaddingsInRide, , bottom = " + bottom + ", top = " + top + ", offset = " + left + ", heading = " + heading);

                // The bottom padding also grows by getTripSupportCount().
                getMapPresenter().setPadding(top, bottom + getTripSupportCount());
                getMapPresenter().setInfoOffset(left);
                getMapPresenter().updateRoute(getMapPresenter().getPickupMarker().getPosition(), getMapPresenter().getDriverMarker().getPosition());

            }

        } else if (acceptedProposalController.isVisible()) {
            getMapPresenter().resetMapPaddings();
        }

    }

    @Override
    protected void refreshBottomButtons() {
        getBottomButtonsController().refreshButtons();
    }

    @Override
    protected void setupMap() {
        super.setupMap();
        if (googleMap != null) {
            getMapPresenter().setMap(googleMap);

            googleMap.setOnMapClickListener(latLng -> {
                if (mapPopupActive)
                    hideMapPopup();
                if (etaAvailable)
                    hideEtaInfo();
                if (isPickupDropoffEditable()) {
                    hideSuggestions();
                }
            });

            setupMapListeners();

            // The popup is hidden, after a 20 ms delay, only when the closing marker is the one
            // currently holding the info window.
            googleMap.setOnInfoWindowCloseListener(marker -> {
                log.info("InfoWindow: onClose");
                if (mapPopupActive && getMapPresenter().getInfoWindowMarker() != null && marker.getId().equals(getMapPresenter().getInfoWindowMarker().getId()))
                    UiUtils.postDelayed(this::hideMapPopup, 20L);
            });
            googleMap.setInfoWindowAdapter(new MapInfoWindowAdapter(this));
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMaskedPhoneNumber(RideSupplierEvent data) {

        // Shared taxi asks for call permission directly. Every other supplier goes through
        // runWithCredentials first.
        if (data.getRideSupplier() == RideSupplier.SHARED_TAXI) {
            requestCallPermission(null, data.getRideSupplier());
        } else {
            runWithCredentials(new PhoneNumberAction(this, data));
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getTippingInfo(TippingInfoEvent data) {
        log.info("TIPPING_DEBUG, getTippingInfo: " + data);
        runWithCredentials(new TippingInfoAction(this, data));
    }


    /**
     * Logout runs only once booking has started. Before that it just sets logoutPending.
     */
    public void logout() {
        if (bookingStarted) {
            logoutPending = false;
            EventTracker.track(new LogoutSuccessEvent());
            // -1 stands for "no ride". When a ride id is present it is unboxed from the Optional.
            long rideId = rideState.getRideId().isPresent() ? (Long) rideState.getRideId().orElse(null) : -1L;
            if (rideId != -1L) {
                // The ride id is saved into the user's help info, creating the entry if none
                // exists. This happens before the credentials repository is dropped below, because
                // the user id comes from those credentials.
                Optional<Credentials> credentialsOptional = credentialsRepository.getCredentials();
                if (credentialsOptional.isPresent()) {
                    long riderUserId = credentialsOptional.get().getId();
                    UserHelpInfo userHelpInfo = userHelpInfoRepository.getUserHelpInfoById(riderUserId);
                    if (userHelpInfo != null) {
                        userHelpInfo.setRideId(rideId);
                        userHelpInfoRepository.updateUserHelpInfo(riderUserId, userHelpInfo);

                    } else {
                        UserHelpInfo userHelpInfo2 = new UserHelpInfo(riderUserId);
                        userHelpInfo2.setRideId(rideId);
                        userHelpInfoRepository.add(userHelpInfo2);
                    }
                }
            }

            new AddressHistoryRepository(this).clearDB();
            mainActionsRepository.setLogout(true);
            credentialsRepository.drop();
            log.info("BOOK_FLOW, clearRideRepositories() 5");
            clearRepositories();
            rideCounterRepository.drop();

            recentRideRepository.drop();
            new ExpenseCodesRepository().clear();

            emailVerificationRepository.setEmailResent(false);
            log.info("BOOK_FLOW, cancel timer 7");
            rideController.cancelTimer();
            log.info("Calling sendExtraHeartbeat() 5");
            sendExtraHeartbeat2();


            // The app's launch intent is started with FLAG_ACTIVITY_CLEAR_TOP, so the stack
            // restarts after the local data is wiped.
            Intent i = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            Leanplum.forceContentUpdate();
        } else {
            logoutPending = true;
        }
    }

    @Override
    public AddressType getLocationType() {
        return getPickupDropoffController().getPickupAddressType();
    }

}
