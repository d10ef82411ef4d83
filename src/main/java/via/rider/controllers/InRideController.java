/*
 * Presents the in-ride sheet and keeps it in step with the heartbeat. onStateChanged stores each
 * HeartBeatResponse, sets whether support is enabled, and for a boarded ride refreshes the view,
 * the sheet styling, the personal meter and tipping. Tipping is asynchronous: postTippingEvent
 * posts a TipSelectedEvent, and the result comes back through onTippingResponse or
 * onTippingApiError. Both callbacks re-run updateForRideDetails on the stored heartbeat, so that
 * field is shared state between the two paths. A one-minute fare timer restarts whenever the meter
 * value changes. onDestroy and reset cancel the timer and clear the tipping UI.
 */
package via.rider.controllers;

import android.content.Context;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.components.map.InRideView;
import via.rider.eventbus.event.InRideInfoEvent;
import via.rider.eventbus.event.InRideViewShownEvent;
import via.rider.eventbus.event.InRideVisibilityEvent;
import via.rider.eventbus.event.TipSelectedEvent;
import via.rider.eventbus.event.TippingErrorEvent;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.PersonalMeter;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.TaboolaNewsfeedConfig;
import via.rider.frontend.entity.ride.TippingObject;
import via.rider.frontend.entity.sharing.SharingOption;
import via.rider.frontend.error.APIError;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.TippingResponse;
import via.rider.frontend.response.SpreadTheLoveResponse;
import via.rider.listeners.InRideListener;
import via.rider.listeners.InRideSheetListener;
import via.rider.listeners.PaymentListener;
import via.rider.listeners.StateListener;
import via.rider.managers.ConfigManager;
import via.rider.managers.CredentialsManager;
import via.rider.repository.TippingOptOutRepository;
import via.rider.util.Analytics;
import via.rider.util.KeyboardUtils;
import via.rider.util.Logger;

import viavan.rider.R;

public class InRideController extends BasePresenter<InRideView> implements PaymentListener, StateListener, InRideListener {

    /**
     * Static, so every instance and subclass shares one logger.
     */
    protected static final Logger log = Logger.getLogger(InRideController.class);

    /**
     * The last heartbeat given to onStateChanged. It is null until the first heartbeat and again
     * after reset, and while it is null the tipping callbacks do not refresh the view and
     * isRideActive is false.
     */
    private HeartBeatResponse rideDetails;
    protected RideSupplier rideSupplier;
    /**
     * fareTimerRunning is set true when the timer starts and false in startFareTimer, onDestroy,
     * setRideEnded(true) and reset.
     */
    private CountDownTimer fareTimer;
    boolean fareTimerRunning = false;
    /**
     * The meter text currently shown, which onFareInfo compares against to decide whether to
     * restart the timer and highlight the meter.
     */
    private String meter;
    private boolean supportEnabled = true;
    /**
     * The driver tipping was last requested for. onDestroy sets it to Long.MIN_VALUE, so a later
     * boarded heartbeat carrying a real driver id requests tipping again.
     */
    private Long driverId;
    protected int screenWidth;
    /**
     * True only during a single onStateChanged call. It is reset to false at the end, so
     * updateForRideDetails, when called later from a tipping callback, does not show the zoom
     * button.
     */
    private boolean zoomModeAllowed;
    TippingResponse tippingResponse;
    Long rideId;
    Long riderId;
    /**
     * Read once by onTippingResponse. When it is true, the preselected tip index is stored but not
     * applied with selectTip, and then the flag is cleared.
     */
    boolean skipTippingPreselect = false;
    /**
     * Every pending message and callback on this handler is removed in onDestroy.
     */
    Handler handler = new Handler(new InRideHandlerCallback(this));

    private InRideSheetListener bottomSheetListener;

    /**
     * The sheet listener is kept for onDestroy and onTaboolaConfig and is also handed to the view.
     * The screen width is measured once here from the default display.
     */
    public InRideController(@NonNull InRideView view, @NonNull InRideSheetListener inRideSheetListener) {
        super(view);
        this.bottomSheetListener = inRideSheetListener;
        view.setBottomSheetStateLitener(inRideSheetListener);
        //noinspection deprecation
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The width in pixels of the default display at construction time. It is not updated in
        // this class afterwards.
        screenWidth = size.x;
        setupButtonListeners();
        // Tip selections made in the view reach this controller through InRideTippingListener.
        getView().setTippingListener(new InRideTippingListener(this));
    }

    private boolean isTippingOptedOut() {
        // A new repository is built on each call, so every check reads the current opt-out
        // setting.
        TippingOptOutRepository tippingOptOutRepository = new TippingOptOutRepository(getContext());
        return tippingOptOutRepository.isTippingOptedOut();
    }

    private void trackTippingImpression() {
        // The event attributes come from TippingImpressionAttributes, which is built from this
        // controller.
        Analytics.logEventWithType("tipping_view_impression", MParticle.EventType.Other, new TippingImpressionAttributes(this));
    }

    private void setupButtonListeners() {
        getView().setFareInfoButtonClickListener(new FareInfoClickListener(this));
        getView().setInRideSupportButtonClickListener(new InRideSupportClickListener(this));
        getView().setTripSupportButtonClickListener(new TripSupportClickListener(this));
    }

    @Override
    public void onResult(SpreadTheLoveResponse updateAccountResponse) {
        getView().setSpreadTheLoveBox(updateAccountResponse.getSpreadTheLoveBoxHeader(), updateAccountResponse.getSpreadTheLoveBoxSubHeader());
    }

    @Override
    protected boolean isBottomSheetEnabled() {
        return true;
    }

    /**
     * Cancels a running timer before starting a new one, so at most one FareTimer is counted down
     * at a time. The timer lasts 60 * 1000 = 60000 ms and ticks every 1000 ms, which gives 60
     * ticks.
     */
    private void startFareTimer() {
        if(fareTimerRunning) {
            if (fareTimer != null) {
                log.debug("FARE_TIMER, cancel");
                fareTimer.cancel();
            }
            fareTimerRunning = false;
        }
        fareTimer = new FareTimer(this, 60 * 1000, 1000);
        fareTimerRunning = true;
        log.debug("FARE_TIMER, start");
        fareTimer.start();
    }

    private void showTippingDialog() {
        // Without stored credentials nothing happens. With credentials, CredentialsManager
        // validates them and reports to CredentialsValidationCallback. The view's context is cast
        // to ViaRiderActivity, so the view must be hosted in one.
        if (!getCredentialsRepository().hasCredentials()) {
            return;
        }
        final Credentials credentials = getCredentialsRepository().getCredentials().get();
        new CredentialsManager().validateCredentials((ViaRiderActivity) getView().getContext(), credentials, false, new CredentialsValidationCallback(this));
    }

    protected void setTippingVisible(boolean error) {
        getView().setTippingVisible(error);
    }

    @Override
    public boolean isSupportEnabled() {
        return supportEnabled;
    }

    @Override
    public void onDestroy() {
        // The sheet listener is told first, before the view is released. The keyboard is hidden
        // only while the sheet is shown.
        bottomSheetListener.onInRideClosed();
        if(isShown()) {
            KeyboardUtils.hideKeyboard(getView().getContext());
        }
        getView().setTripSupportButtonVisibility(View.GONE);
        super.onDestroy();
        // Posted after super.onDestroy, and the counterpart of the true event posted in onResume.
        ViaRiderApplication.getInstance().getEventBus().post(new InRideVisibilityEvent(false));
        driverId = Long.MIN_VALUE;
        if (fareTimer != null) {
            fareTimer.cancel();
        }
        fareTimerRunning = false;
        getView().release();
        // A null token removes every pending message and callback, so nothing queued runs against
        // the released view.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Delivered on the main thread, so the view can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTippingError(@NonNull TippingErrorEvent event){
        getView().showTippingError(event.getError());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Announces the sheet as visible; onDestroy announces the opposite.
        ViaRiderApplication.getInstance().getEventBus().post(new InRideVisibilityEvent(true));
        getView().setTripSupportButtonConfig(ConfigManager.getInstance().getConfig().getTripSupport());
    }

    public boolean isBottomSheetExpanded() {
        // 3 is the expanded bottom sheet state
        return isShown() && getView().getBottomSheetState() == 3;
    }

    public void refreshView() {
        getView().refresh();
    }

    public int getBottomTotalHeight() {
        // The three heights are added together. For example, 200 + 48 + 56 gives 304.
        return getView().getBottomViewHeight() + getView().getPersonalMeterHeight() + getView().getSupportButtonHeight();
    }

    public int getTopPadding() {
        log.debug("IN_RIDE, topPadding = " + getView().getTopViewHeight());
        return getView().getTopViewHeight();
    }

    public void hidePersonalMeter() {
        getView().hidePersonalMeter();
    }

    public void setSupportEnabled(boolean shouldShow) {
        supportEnabled = shouldShow;
    }

    /**
     * Static bridge that forwards to the private setSharingOptions.
     */
    static void setSharingOptions(InRideController controller, List list) {
        // Lets static code in this package reach the private method. The raw List is passed
        // through unchecked.
        controller.setSharingOptions(list);
    }

    @Override
    public void onTippingApiError(APIError error) {
        log.debug("Tipping error: " + error);
        // Visible tipping is left as it is. Only a hidden tipping area is hidden again and reset.
        if(!getView().isTippingVisible()) {
            setTippingVisible(false);
            getView().resetTipping();
        }
        // Even on error, the view is rebuilt from the last heartbeat, if there is one.
        if(this.rideDetails != null){
            updateForRideDetails(rideDetails.getCurrentRideDetails());
        }
    }

    @Override
    public void onStateChanged(HeartBeatResponse rideDetailsResponse, boolean zoomModeAllowed) {
        this.rideDetails = rideDetailsResponse;
        this.zoomModeAllowed = zoomModeAllowed;
        RideDetails rideState = rideDetails.getCurrentRideDetails();
        Long ridId = null;
        RideInfo rideInfo = null;
        // Support is disabled only while the rider is boarded. Any other status, or no ride
        // details at all, enables it.
        if (rideState != null && rideState.getRideStatus() == RideStatus.BOARDED) {
            supportEnabled = false;
        } else {
            supportEnabled = true;
        }

        rideSupplier = rideDetails.getRideSupplier();

        // rideId and riderId keep their last values when a heartbeat has no ride details or no
        // ride info.
        if (rideState != null) {
            ridId = rideState.getRideId();
            rideId = ridId;
            if(rideState.getRideInfo() != null){
                rideInfo = rideState.getRideInfo();
                riderId = rideInfo.getRiderId();
            }
        }

        getView().setTripSupportButtonConfig(rideDetailsResponse.getTripSupport());

        // While the pending ride is searching for a driver or has none available, the whole
        // tipping and view update is skipped. This keeps the current headers.
        if((rideDetails.getPendingRideStatus() != null && rideDetails.getPendingRideStatus().equals(RideStatus.SEARCHING_FOR_DRIVER)) || (rideDetails.getPendingRideStatus() != null && rideDetails.getPendingRideStatus().equals(RideStatus.NO_AVAILABLE_DRIVER))){
            //do nothing otherwise setTippingSubHeader() sets headers to empty
        } else if (rideDetails == null || rideState == null || rideState.getRideStatus() == null) {
            getView().setTippingSubHeader("");
        } else {
            switch (rideState.getRideStatus()) {
                case BOARDED:
                    updateForRideDetails(rideState);
                    onTaboolaConfig(rideDetailsResponse.getTaboolaNewsfeedConfig());
                    if (rideInfo != null && rideInfo.isShowTipping() && !isTippingOptedOut()) {
                        // Tipping is requested again when the driver id is null, differs from the
                        // last one, or tipping is not visible. For example, the first heartbeat
                        // with driver 42 requests it, and a later one with 42 and tipping visible
                        // does not.
                        if(rideInfo.getDriverId() == null || !rideInfo.getDriverId().equals(driverId) || !getView().isTippingVisible()) {
                            driverId = rideInfo.getDriverId();
                            // Two nulls mean no tip is chosen and no custom amount is given; the
                            // event only asks for the options.
                            postTippingEvent(null, null);
                        }
                        if (rideInfo.getDriverInfo() != null && !TextUtils.isEmpty(rideInfo.getDriverInfo().getImageLink())) {
                            getView().setDriverPhoto(rideInfo.getDriverInfo().getImageLink());
                            getView().setDriverPhotoVisibility(View.VISIBLE);
                        } else {
                            getView().setDriverPhotoVisibility(View.GONE);
                        }
                    } else {
                        // A ride without tipping, or a rider who opted out, gets the tipping area
                        // hidden.
                        setTippingVisible(false);
                    }
                    // featureToggles comes from the base presenter.
                    getView().setInRideSupportButtonVisibility(featureToggles.showSupportShortcutInRide() ? View.VISIBLE : View.GONE);
                    break;
                case CANCELLED:
                case NO_SHOW:
                case PICKUP_MISSED:
                    // A cancelled, no-show or missed ride tears the sheet down only when the
                    // heartbeat allows zoom mode. Otherwise the heartbeat is ignored.
                    if(zoomModeAllowed){
                        getView().resetTipping();
                        getView().setTippingSubHeader("");
                        onDestroy();
                    }
                    break;
                default:
                    break;
            }
        }
        this.zoomModeAllowed = false;
    }

    /**
     * Each call re-validates credentials through showTippingDialog, even when the view is already
     * showing.
     */
    private void updateForRideDetails(RideDetails rideState){
        if (zoomModeAllowed) {
            getView().setInRideZoomModeButtonVisibility(View.VISIBLE);
        }
        getView().setRideSupplier(rideSupplier);
        showTippingDialog();
        if (rideState != null && rideState.getRideInfo() != null) {
            // On the first showing, the view is made visible, onResume runs so the visibility
            // event and trip support config follow, and InRideViewShownEvent is posted.
            // InRideInfoEvent is posted on every call that has ride info.
            if (!isShown()) {
                getView().setVisibility(View.VISIBLE);
                InRideController.this.onResume();
                postEvent(new InRideViewShownEvent());
            }
            postEvent(new InRideInfoEvent(false));
            // The personal meter appears only for a shared taxi that carries a meter. Every other
            // supplier hides it.
            if (rideSupplier == RideSupplier.SHARED_TAXI && rideState.getRideInfo().getPersonalMeter() != null) {
                onFareInfo(rideState.getRideInfo().getPersonalMeter());
            } else {
                hidePersonalMeter();
            }
        }
    }

    private void setSharingOptions(List<SharingOption> sharingOptions) {
        getView().setSharingOptions(sharingOptions);
    }

    @Override
    public void onError2(final APIError error) {}

    @Override
    public void onError3(APIError error) {}

    @Override
    public void onTippingResponse(TippingResponse response) {
        log.debug("Tipping response: " + response);
        // The response is stored even when it is null. A null response, or an opted-out rider,
        // hides tipping.
        tippingResponse = response;
        if (response != null && !isTippingOptedOut()) {
            // The impression is logged only when tipping moves from hidden to shown, not on each
            // refresh.
            if(!getView().isTippingVisible()) {
                trackTippingImpression();
            }
            List<TippingObject> tippingObjects = response.getTippingObjects();
            // An empty or null currency falls back to the app's default custom-tip currency
            // string.
            String currency = TextUtils.isEmpty(response.getCurrency()) ? getResources().getString(R.string.custom_tip_default_currency) : response.getCurrency();
            getView().setTippingCurrency(currency);
            getView().setRideSupplier(rideSupplier);
            // The manual tip is appended last. With three preset tips, the manual option sits at
            // index 3.
            if(response.getManualTippingObject() != null) {
                tippingObjects.add(response.getManualTippingObject());
            }
            // The subheader is taken only when the chosen index lies inside the list after the
            // append. For example, index 3 with three presets needs the manual option to be
            // present.
            if(response.isPreSelected() && response.getChosenIndex() != null && response.getChosenIndex() < tippingObjects.size()){
                getView().setTippingSubHeader(tippingObjects.get(response.getChosenIndex()).getSubtext());
            }
            getView().setTippingOptions(tippingObjects);
            // Without a preselection, any earlier selection in the view is cleared.
            if (response.isPreSelected() && response.getChosenIndex() != null) {
                getView().setSelectedTipIndex(response.getChosenIndex());
                if(!skipTippingPreselect) {
                    getView().selectTip(response.getChosenIndex(), false);
                }
                skipTippingPreselect = false;
            } else {
                getView().clearTippingSelection();
            }
            getView().setTippingHeader(response.getTitle());
            setTippingVisible(true);
        } else {
            setTippingVisible(false);
        }
        // Refreshes from the last heartbeat whether tipping is shown or hidden.
        if(this.rideDetails != null) {
            updateForRideDetails(rideDetails.getCurrentRideDetails());
        }
    }

    protected void postTippingEvent(@Nullable Integer selectedTipIndex, @Nullable Integer customTip) {
        postEvent(new TipSelectedEvent(selectedTipIndex, customTip));
    }

    public void onTaboolaConfig(@Nullable TaboolaNewsfeedConfig taboolaConfig) {
        // The view gets the config even when it is null. A null config leaves the sheet's header
        // texts and styling as they were.
        getView().setTaboolaConfig(taboolaConfig);
        // update the bottom sheet
        if (taboolaConfig != null) {
            bottomSheetListener.setInRideHeaderText(taboolaConfig.getDropoffHeader());
            bottomSheetListener.setInRideSubHeaderText(taboolaConfig.getDropoffSubHeader());
            boolean isApproachingDropoff = taboolaConfig.isApproachingDropoff();
            // Approaching dropoff switches the sheet to an accent background with white, bolder
            // text and hides the dropoff icon. Otherwise it uses a white background with the
            // primary and accent colors.
            bottomSheetListener.setInRideViewBackgroundColor(isApproachingDropoff ? R.color.colorAccent : R.color.white);
            bottomSheetListener.setInRideDoIconVisibility(isApproachingDropoff ? View.GONE : View.VISIBLE);
            bottomSheetListener.setInRideMenuIconColor(isApproachingDropoff ? R.color.white : R.color.colorPrimary);
            bottomSheetListener.setInRideHeaderTextColor(isApproachingDropoff ? R.color.white : R.color.colorAccent);
            bottomSheetListener.setInRideHeaderTextFont(isApproachingDropoff ? R.string.typeface_bold : R.string.typeface_medium);
            bottomSheetListener.setInRideSubHeaderTextColor(isApproachingDropoff ? R.color.white : R.color.main_dark_color);
            bottomSheetListener.setInRideSubHeaderTextFont(isApproachingDropoff ? R.string.typeface_regular : R.string.typeface_light);
        }
    }

    public void onFareInfo(PersonalMeter fareInfoDO) {
        // The value and currency are written on every call. The timer restart and the highlight
        // happen only when no meter was stored or the text changed. For example, "12.50" followed
        // by "12.50" does nothing more, while "13.00" restarts the timer.
        if(!getView().isPersonalMeterVisible()) {
            getView().showPersonalMeter();
        }
        getView().setPersonalMeter(fareInfoDO.getMeter());
        getView().setCurrency(fareInfoDO.getCurrency());
        if(TextUtils.isEmpty(meter) || !meter.equals(fareInfoDO.getMeter())) {
            log.debug("FARE_TIMER, new value, start");
            meter = fareInfoDO.getMeter();
            startFareTimer();
            getView().highlightPersonalMeter();
        }
    }

    public void setBottomSheetState(int newState) {
        getView().setBottomSheetState(newState);
    }

    /**
     * Set by setRideEnded and cleared only by reset. onStateChanged never clears it, so
     * isRideActive stays false after an end until reset runs.
     */
    private boolean rideEnded;

    /** An ended ride stops the fare timer; the next heartbeat with a ride starts it afresh. */
    public void setRideEnded(boolean ended) {
        // setRideEnded(false) only clears the flag and does not start the timer.
        rideEnded = ended;
        if (ended && fareTimer != null) {
            fareTimer.cancel();
            fareTimerRunning = false;
        }
    }

    /** A ride stands in the last heartbeat and has not been marked ended. */
    public boolean isRideActive() {
        // Both a stored heartbeat and current ride details in it are required.
        return !rideEnded && rideDetails != null && rideDetails.getCurrentRideDetails() != null;
    }

    /** The rider is aboard. */
    public boolean isInRide() {
        // Needs an active ride whose current status is BOARDED.
        return isRideActive() && rideDetails.getCurrentRideDetails().getRideStatus() == RideStatus.BOARDED;
    }

    public boolean isSheetExpanded() {
        return isBottomSheetExpanded();
    }

    public void setSheetState(int state) {
        setBottomSheetState(state);
    }

    /** Folds the sheet's open details (e.g. the tip choice) back: the sheet collapses and says so. */
    public void collapseDetails() {
        // The view state is set before the COLLAPSE event is posted, so subscribers see the sheet
        // already collapsed.
        setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        postEvent(via.rider.eventbus.event.BottomSheetState.COLLAPSE);
    }

    /** The sheet forgets the last ride: no heartbeat, no fare timer, tipping and meter cleared. */
    public void reset() {
        // After this, the tipping callbacks stop refreshing the view. Because the view is hidden,
        // the next update with ride info shows it again and runs onResume.
        rideDetails = null;
        rideEnded = false;
        if (fareTimer != null) {
            fareTimer.cancel();
        }
        fareTimerRunning = false;
        getView().resetTipping();
        getView().hidePersonalMeter();
        getView().setVisibility(View.GONE);
    }
}
