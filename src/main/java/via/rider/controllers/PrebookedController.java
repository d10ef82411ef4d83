/*
 * Holds the state behind a ride request's proposal sheet: the trip's endpoints and addresses, the
 * server's proposals, which one is selected, the chosen schedule, and a countdown during which the
 * selection stays bookable. setProposals replaces the list, builds the adapter and auto-selects
 * the first entry. showProposal records the selection by proposal id and announces it with a
 * ProposalChangedEvent. The selection is looked up by id on every read, so replacing or clearing
 * the list drops it. The countdown can be paused at its last reported whole second and resumed
 * from there. reset clears, in order, the timer, the trip, the booking choices and the view.
 */
package via.rider.controllers;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import via.rider.adapters.ProposalsAdapter;
import via.rider.components.map.SuggestedProposalView;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.TimeSlotsPicker;
import via.rider.eventbus.event.ProposalChangedEvent;
import via.rider.events.navigation.PrescheduleImpressionEvent;
import via.rider.frontend.entity.location.LocationType;
import via.rider.frontend.entity.location.ServicePolygon;
import via.rider.frontend.entity.proposal.Proposal;
import via.rider.frontend.entity.ride.ProposalEntry;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.APIError;
import via.rider.listeners.ResultCallback;
import via.rider.managers.TabbedTimeslots;
import via.rider.model.ProposalItem;
import via.rider.util.Analytics;
import via.rider.util.Logger;

/**
 * The proposals of a ride request and their prebooking: the trip asked for, the proposals the
 * server offered and the one selected, the schedule picked for a prebooked ride, and the countdown
 * during which a proposal can be booked.
 */
public class PrebookedController extends BasePresenter<SuggestedProposalView> {
    static final Logger logger = Logger.forClass(PrebookedController.class);

    boolean countdownRunning;
    boolean countdownFinished;
    /**
     * Only read here, by pauseProposalTimer, and cleared by resetTimer; this class never sets it,
     * so a pause without reported seconds does nothing.
     */
    Long countdownSeconds;
    Long selectedProposalId;
    boolean proposalVisited;
    RideSchedule rideSchedule;

    protected final Activity activity;
    /**
     * Kept in server order; list positions equal adapter positions, which the click handler built
     * in setProposals relies on.
     */
    private final List<ProposalEntry> proposals = new ArrayList<>();
    private BookingCountdownTimer timer;
    /**
     * Milliseconds to restart from: set by startTimer, and by pauseProposalTimer from
     * countdownSeconds.
     */
    private long timerRemaining;
    /**
     * True only between a pause and the next cancel or start; resumeProposalTimer acts only when
     * it is set.
     */
    private boolean timerPaused;
    private LatLng origin;
    private LatLng destination;
    private String originAddress;
    private String destinationAddress;
    private RideSupplier rideType;
    private PrescheduleImpressionEvent.PrescheduleTimetableRange timetableRange;
    private Long prescheduleTime;
    private boolean loading;
    private boolean rideEnabled = true;
    private boolean clicksEnabled = true;
    private boolean pickupEnabled = true;
    private boolean dropoffSuggestionsEnabled = true;
    private boolean sharedRide = true;
    private boolean deeplinkProposal;
    private boolean priceUnchanged;
    private String expenseCodeName;
    private String expenseCodeValue;

    public PrebookedController(Activity activity, SuggestedProposalView view) {
        super(view);
        this.activity = activity;
        // The proposals' schedule button asks for the scheduler; the scheduler's button confirms its time.
        ScheduleConfirmClickListener scheduleClickListener = new ScheduleConfirmClickListener(this);
        view.setOpenSchedulerClickListener(scheduleClickListener);
        view.setConfirmScheduleClickListener(scheduleClickListener);
    }

    public SuggestedProposalView getPrebookingViews() {
        return getView();
    }

    public ProposalPreschedulingView getTimeslotPicker() {
        return getView().getProposalPreschedulingView();
    }

    /** The time slots wheel inside the proposal view, if it holds one. */
    public TimeSlotsPicker getTimeSlotsPicker() {
        return find(getView());
    }

    /**
     * Depth-first search that checks the view itself before its children. It returns the first
     * TimeSlotsPicker in child order, or null when the tree holds none.
     */
    private static TimeSlotsPicker find(View view) {
        if (view instanceof TimeSlotsPicker) {
            return (TimeSlotsPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TimeSlotsPicker found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void logEvent(String name, MParticle.EventType type, Map<String, String> attributes) {
        Analytics.logEventWithAttributes(name, type, attributes);
    }

    // --- the trip asked for ---

    public void prepareForProposals() {
        // Clearing first also hides the sheet and drops the selection, so no stale proposal can be
        // read while new ones load.
        clearProposals();
        proposalVisited = false;
        deeplinkProposal = false;
    }

    public void setOrigin(LatLng origin) { this.origin = origin; }
    public void setDestination(LatLng destination) { this.destination = destination; }
    public void setOriginAddress(String address) { originAddress = address; }
    public void setDestinationAddress(String address) { destinationAddress = address; }
    public void setOriginForProposal(String address) { originAddress = address; }
    public void setDestinationForProposal(String address) { destinationAddress = address; }
    public void setRideType(RideSupplier rideType) { this.rideType = rideType; }
    public LatLng getPickupLatLng() { return origin; }
    public LatLng getDropoffLatLng() { return destination; }
    public String getPickupAddress() { return originAddress; }
    public String getDropoffAddress() { return destinationAddress; }
    /**
     * Only the pickup coordinate decides; a pickup address without coordinates does not count as
     * set.
     */
    public boolean isPickupSet() { return origin != null; }

    /** The route, places and addresses of the request as the proposal sheet shows them. */
    public void setRideDetails(LocationType route, String originAddress, String destinationAddress, ServicePolygon pickupPlace,
                               ServicePolygon dropoffPlace, String time, int bottomMargin, LatLng origin, LatLng destination) {
        this.originAddress = originAddress;
        this.destinationAddress = destinationAddress;
        this.origin = origin;
        this.destination = destination;
        getView().setAdditionalPadding(bottomMargin);
    }

    public void setMapPadding(int padding) {
        getView().setAdditionalPadding(padding);
    }

    // --- the proposals ---

    public void showProposalsLoading() {
        loading = true;
        getView().showProgressLayout();
    }

    public void setProgressVisible(boolean visible) {
        // loading mirrors the progress layout, so isBusy is true exactly while these methods have
        // it shown.
        loading = visible;
        if (visible) getView().showProgressLayout(); else getView().hideProgressLayout();
    }

    public boolean isBusy() { return loading; }

    public void setProposals(List<ProposalEntry> entries, boolean fromDeeplink) {
        // The list is replaced, not merged; a null list counts as empty.
        proposals.clear();
        if (entries != null) proposals.addAll(entries);
        deeplinkProposal = fromDeeplink;
        // The old selection is dropped before the first entry is auto-selected below, so a
        // proposal id from an earlier list never survives.
        selectedProposalId = null;
        setProgressVisible(false);
        List<ProposalItem> items = new ArrayList<>();
        // Only the first item gets true for the flag, since items is empty just then; three
        // entries give true, false, false.
        for (ProposalEntry entry : proposals) items.add(new ProposalItem(entry.getProposal(), items.isEmpty(), entry.getCurrency()));
        // An empty result hides the sheet and skips both the view switch and the auto-selection,
        // leaving nothing selected.
        getView().setVisibility(proposals.isEmpty() ? View.GONE : View.VISIBLE);
        // The click handler indexes proposals by adapter position, reading the list as it stands
        // at click time.
        getView().initProposalsView(new ProposalsAdapter(activity, items, (item, position) -> showProposal(proposals.get(position), position, true)));
        if (!proposals.isEmpty()) {
            getView().updateView(SuggestedProposalView.ViewType.PROPOSALS);
            // The first proposal is selected by default, which also posts a ProposalChangedEvent
            // as a tap would.
            showProposal(proposals.get(0), 0, false);
        }
    }

    public void clearProposals() {
        proposals.clear();
        selectedProposalId = null;
        getView().setVisibility(View.GONE);
    }

    public int getProposalCount() { return proposals.size(); }
    /**
     * After the countdown finishes the selection no longer counts as active, until startTimer or
     * resetTimer clears the finished flag.
     */
    public boolean hasActiveProposal() { return getSelectedProposal() != null && !isProposalExpired(); }
    public boolean isProposalShown() { return !proposals.isEmpty() && isShowing(); }
    public boolean isDeeplinkProposal() { return deeplinkProposal; }
    public boolean isPriceUnchanged() { return priceUnchanged; }

    /** The proposal with the id; null when none has it. */
    public ProposalEntry getProposal(Long proposalId) {
        // Linear search. Entries with no proposal or no id are skipped, and a null id matches
        // nothing, so getSelectedProposal is null while selectedProposalId is null.
        for (ProposalEntry entry : proposals) {
            if (entry.getProposal() != null && entry.getProposal().getProposalId() != null
                    && entry.getProposal().getProposalId().equals(proposalId)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Resolved by id on each call, so it always reflects the current list.
     */
    public ProposalEntry getSelectedProposal() { return getProposal(selectedProposalId); }
    public ProposalEntry getProposalEntry() { return getSelectedProposal(); }

    /** The selected proposal's type; PENDING while none is selected. */
    public ProposalType getProposalType() {
        ProposalEntry selected = getSelectedProposal();
        // A selected proposal whose type is null also yields PENDING.
        return selected != null && selected.getProposal().getProposalType() != null
                ? selected.getProposal().getProposalType() : ProposalType.PENDING;
    }

    public ProposalType getCurrentProposalType() { return getProposalType(); }

    /** Selects the proposal the rider tapped (position in the list); the screen hears of it by a ProposalChangedEvent. */
    void showProposal(ProposalEntry entry, int position, boolean animate) {
        // A null entry, or one without a proposal, clears the selection; ProposalController clears
        // it this way. The scroll indicator still moves to position.
        selectedProposalId = entry != null && entry.getProposal() != null ? entry.getProposal().getProposalId() : null;
        getView().updateScrollIndicatorForItem(position);
        if (selectedProposalId != null) {
            Proposal p = entry.getProposal();
            // The ETA text comes from the pickup when ride info and pickup exist, otherwise null.
            postEvent(new ProposalChangedEvent(selectedProposalId, entry.getRideSupplier(), p.getProposalType(), false, false, null,
                    p.getRideInfo() != null && p.getRideInfo().getPickup() != null ? p.getRideInfo().getPickup().getEtaDescription() : null, null, null, null, null));
        }
    }

    void showProposalInfo(String text, Boolean needsConfirmation) {
        getView().setViewContentDescription(text);
    }

    public void showPrivateRide() { sharedRide = false; }
    public void showSharedRide() { sharedRide = true; }
    public int getZoomLevel() { return getView().getProposalZoomType() == via.rider.model.ZoomType.ORIGIN_PICKUP ? 20 : 15; }

    // --- the schedule ---

    public RideSchedule getRideSchedule() { return rideSchedule != null ? rideSchedule : getView().getRideSchedule(); }
    public RideSchedule getSelectedSchedule() { return getRideSchedule(); }
    /** The schedule the rider picked in the scheduler screen. */
    public void setRideSchedule(RideSchedule schedule) { rideSchedule = schedule; }
    public RideSchedule getScheduledRide() { return isPrescheduled() ? getRideSchedule() : null; }

    /** The prebooked pickup time (epoch millis); null for a ride now. */
    public Long getScheduledTime() {
        RideSchedule schedule = getRideSchedule();
        // A picked schedule's date wins over prescheduleTime. Example: with no schedule in the
        // field or the view, this returns prescheduleTime, which stays null until
        // setPrescheduleTime, so isPrescheduled is false.
        return schedule != null && schedule.getScheduledDate() != null ? Long.valueOf(schedule.getScheduledDate().getTime()) : prescheduleTime;
    }

    public Long getPrebookedTime() { return prescheduleTime; }
    public void setPrescheduleTime(long time) { prescheduleTime = time; getView().setSchedulerTime(time); }
    /**
     * Every schedule check keys off getScheduledTime, so isScheduledRideMode and getScheduledRide
     * agree with it.
     */
    public boolean isPrescheduled() { return getScheduledTime() != null; }
    /**
     * Reads whether the view's scheduler is shown, unlike isPrescheduled, which reads the chosen
     * time.
     */
    public boolean isPrescheduleMode() { return getView().isSchedulerShown(); }
    public boolean isScheduledRideMode() { return isPrescheduled(); }
    public boolean isTimeslotsOpen() { return getView().isSchedulerShown(); }

    public void setTimetableRange(PrescheduleImpressionEvent.PrescheduleTimetableRange range) {
        timetableRange = range;
        getView().setTimetableAnalytics(range);
    }

    /** The ride request was refused: the sheet shows the error with its try-again button. */
    public void showTryAgain(APIError error) {
        getView().showProposalError(error);
        getView().updateView(SuggestedProposalView.ViewType.ERROR);
    }

    /** Shows the loaded timeslots; the callback tells whether any can be booked. */
    public void applyTimeslots(TabbedTimeslots timeslots, ResultCallback<Boolean> callback) {
        getView().showTimeslots(timeslots, callback);
    }

    /** A controller is ready once its view is laid out on screen. */
    public boolean isReady() { return isShown(); }

    public void handlePendingRide(TabbedTimeslots timeslots, ResultCallback<Boolean> callback) {
        applyTimeslots(timeslots, callback);
    }

    // --- expense code of the selected proposal ---

    public String getExpenseCodeName() { return expenseCodeName; }
    public String getExpenseCodeValue() { return expenseCodeValue; }

    // --- the booking countdown ---

    /** Starts counting down the time the selected proposal stays bookable. */
    public void startTimer(long millis) {
        // Any running countdown is cancelled first, so at most one timer exists, and the flags
        // start over.
        cancelTimer();
        timerRemaining = millis;
        // Ticks once a second over the whole bookable time given in millis.
        timer = new BookingCountdownTimer(this, millis, 1000L);
        countdownRunning = true;
        // Clearing the finished flag makes a restarted countdown un-expire the proposal.
        countdownFinished = false;
        timer.start();
    }

    public void cancelTimer() {
        // Nulling the timer makes repeated cancels harmless. Clearing timerPaused means a plain
        // cancel cannot be resumed later.
        if (timer != null) timer.cancel();
        timer = null;
        countdownRunning = false;
        timerPaused = false;
    }

    public void resetTimer() {
        cancelTimer();
        countdownSeconds = null;
        countdownFinished = false;
    }

    public boolean isTimerRunning() { return countdownRunning; }

    /** Stops the countdown where it is (e.g. while a payment is confirmed). */
    public void pauseProposalTimer() {
        // Acts only while a countdown runs and has reported seconds. The remaining time is rounded
        // to whole seconds, so 42 seconds left resumes from 42000 ms.
        if (countdownRunning && countdownSeconds != null) {
            timerRemaining = countdownSeconds * 1000L;
            // cancelTimer clears timerPaused, so it must run before the flag is set below.
            cancelTimer();
            timerPaused = true;
        }
    }

    public void resumeProposalTimer() {
        // Starts a fresh timer from the saved time; without a prior pause it does nothing.
        if (timerPaused) startTimer(timerRemaining);
    }

    /** The countdown ran out without a booking. */
    public boolean isProposalExpired() { return countdownFinished; }

    // --- views ---

    public boolean isShowing() { return getView().getVisibility() == View.VISIBLE; }
    public void refresh() { getView().refreshScheduler(); }
    public void updateProfileView() { getView().refreshPaymentProfile(); }
    /**
     * Proposals are clickable only when both the ride and click flags are true; each setter
     * combines its new value with the other flag.
     */
    public void setRideEnabled(boolean enabled) { rideEnabled = enabled; getView().setProposalsClickable(enabled && clicksEnabled); }
    public void disableRideViews() { setRideEnabled(false); }
    public void enableRideViews() { setRideEnabled(true); }
    public void setProposalClicksEnabled(boolean enabled) { clicksEnabled = enabled; getView().setProposalsClickable(enabled && rideEnabled); }
    public void setPickupEnabled(boolean enabled) { pickupEnabled = enabled; }
    public void setDropoffSuggestionsEnabled(boolean enabled) { dropoffSuggestionsEnabled = enabled; }

    /** Forgets the ride request and its proposals. */
    public void clearRide() {
        // clearProposals also hides the sheet and drops the selection before the trip is
        // forgotten.
        clearProposals();
        origin = null;
        destination = null;
        originAddress = null;
        destinationAddress = null;
    }

    public void resetBooking() {
        // Clears only the booking choices; the trip, the proposals and the countdown stay as they
        // are.
        rideSchedule = null;
        prescheduleTime = null;
        timetableRange = null;
        expenseCodeName = null;
        expenseCodeValue = null;
    }

    public void reset() {
        resetTimer();
        clearRide();
        resetBooking();
        getView().resetInitialState();
        getView().updateView(SuggestedProposalView.ViewType.SPINNER); // back at the loading view, which keeps PROPOSALS from being skipped next time
    }

    /** Stops the countdown for good when the screen goes. */
    public void release() {
        cancelTimer();
    }
}
