/*
 * Shows the rider's upcoming prescheduled rides and ride series in a list that can be filtered by
 * calendar day. While the activity is started, a single-thread executor fires once a minute (first
 * run immediately) and hands the work to the main thread. That work sends a heartbeat, stores the
 * id of a current ride that is not cancelled, and then requests the recurring prescheduled rides.
 * Each response is merged with any rides and series passed in the launch intent and deduplicated
 * through sets before it goes to JourneysAdapter. The all-rides/day-rides toggles and calendar
 * clicks change the adapter's filter and pick the empty-state panel. Edits go to
 * SchedulePickerActivity under request code 11, and cancels send a cancel request and then reload.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mparticle.MParticle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import via.rider.ViaRiderApplication;
import via.rider.adapters.JourneysAdapter;
import via.rider.components.CustomTextView;
import via.rider.components.calendar.RidesCalendar;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.dialog.ConfirmDialog;
import via.rider.eventbus.event.JourneyCountEvent;
import via.rider.eventbus.event.RidesChangedEvent;
import via.rider.listeners.JourneysCallbacks;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledRide;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledSeries;
import via.rider.frontend.error.APIError;
import via.rider.frontend.error.PrescheduledRideStatusError;
import via.rider.frontend.request.CancelPrescheduledRideRequest;
import via.rider.frontend.request.RecurringPreScheduledRideRequest;
import via.rider.managers.RideApi;
import via.rider.model.FailureInvestigation;
import via.rider.repository.RideProposalRepository;
import via.rider.util.Analytics;
import via.rider.util.CollectionUtils;
import via.rider.util.DialogUtils;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.Optional;
import via.rider.util.UiUtils;
import viavan.rider.R;

public class MyNextJourneysActivity extends BaseToolbarActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, JourneysCallbacks, JourneysAdapter.JourneysListener {

    static final Logger LOG = Logger.create(MyNextJourneysActivity.class);

    /**
     * Holds epoch milliseconds, read in onCreate as the date first selected in the adapter and
     * passed to the calendar.
     */
    public static final String SET_DATE_EXTRA = "via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA";
    /**
     * Set to true in the result intent whenever this screen finishes with RESULT_OK for the
     * caller.
     */
    public static final String SET_PICKUP_TIME_EXTRA = "via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA";
    /**
     * Free-form origin string, forwarded only to the impression analytics event.
     */
    public static final String ORIGIN_EXTRA = "via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA";
    /**
     * Together with a stored ride id, this flag makes isDuringProposal true, which hides both
     * try-it-out controls.
     */
    public static final String IS_DURING_PROPOSAL_EXTRA = "via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA";
    /**
     * Serialized lists of series and rides that are merged into the first successful journeys
     * response; the extras are then removed so later refreshes do not add them again.
     */
    public static final String PRE_SCHEDULE_SERIES_EXTRA = "via.rider.activities.MyNextJourneysActivity.PRE_SCHEDULE_SERIES_EXTRA";
    public static final String PRE_SCHEDULE_RIDES_EXTRA = "via.rider.activities.MyNextJourneysActivity.PRE_SCHEDULE_RIDES_EXTRA";

    /**
     * Bundles the empty-panel title, explanation and button string resources with the visibility
     * used for the try-it-out text. updateEmptyState picks the constant from two facts: whether a
     * current ride id is stored, and whether a calendar day is selected while the adapter has
     * rides.
     */
    private enum EmptyState {
        DEFAULT(R.string.scheduled_rides_no_journeys, R.string.scheduled_rides_explanation, R.string.scheduled_rides_try_it_out, View.VISIBLE),
        IN_RIDE_DEFAULT(R.string.scheduled_rides_no_rides_for_this_day_header, R.string.scheduled_rides_explanation_in_ride_default, R.string.scheduled_rides_try_it_out, View.GONE),
        IN_RIDE(R.string.scheduled_rides_no_journeys, R.string.scheduled_rides_explanation_in_ride, R.string.scheduled_rides_try_it_out, View.GONE),
        NO_FOR_SELECTED(R.string.scheduled_rides_no_rides_for_this_day_header, R.string.scheduled_rides_no_rides_for_this_day_body, R.string.scheduled_rides_no_rides_for_this_day_try, View.VISIBLE);

        private int titleRes;
        private int explanationRes;
        private int buttonRes;
        private int visibility;

        EmptyState(@StringRes int titleRes, @StringRes int explanationRes, @StringRes int buttonRes, int visibility) {
            this.titleRes = titleRes;
            this.explanationRes = explanationRes;
            this.buttonRes = buttonRes;
            this.visibility = visibility;
        }

        public int getExplanationRes() {
            return explanationRes;
        }

        public int getButtonRes() {
            return buttonRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getVisibility() {
            return visibility;
        }
    }

    private View bottomShadow;
    private View bottomFadeView;
    private LinearLayout bottomLayout;
    private LinearLayout emptyContainer;
    private LinearLayout contentLayout;
    private RelativeLayout progressLayout;
    private LinearLayout dayRidesLayout;
    private CheckBox dayRidesCheckBox;
    private LinearLayout allRidesLayout;
    private CheckBox allRidesCheckBox;
    private CustomTextView tryItOutButton;
    private CustomTextView messageText;
    private CustomTextView tryItOutText;
    private CustomTextView headerText;
    private CustomTextView pricingText;
    private CustomTextView titleText;
    private JourneysAdapter adapter;
    private RecyclerView recyclerView;
    private RidesCalendar calendar;

    /**
     * True when a current ride id was stored (for example by the heartbeat in refreshRideStatus)
     * or when the caller set IS_DURING_PROPOSAL_EXTRA.
     */
    private boolean isDuringProposal() {
        return rideRepository.getRideId().isPresent() || getIntent().getBooleanExtra(IS_DURING_PROPOSAL_EXTRA, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleText = toolbar.findViewById(R.id.tvScreenTitle);
        tryItOutButton = toolbar.findViewById(R.id.toolbar_schedule_ride);
        tryItOutButton.setOnClickListener(this);

        rideProposalRepository = new RideProposalRepository(this);
        contentLayout = findViewById(R.id.llMyNextJourneysContent);
        emptyContainer = findViewById(R.id.my_next_journeys_empty_container);
        recyclerView = findViewById(R.id.prescheduledRides);
        progressLayout = findViewById(R.id.progress_layout);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        messageText = findViewById(R.id.tvSchedulerMessage);
        tryItOutText = findViewById(R.id.tvTryItOut);

        headerText = findViewById(R.id.tvSchedulerHeader);

        calendar = findViewById(R.id.cvCalendar);
        calendar.setDayClickListener(this);

        bottomShadow = findViewById(R.id.scheduledRidsBottomShadow);

        allRidesLayout = findViewById(R.id.llCalendarAllRides);
        allRidesLayout.setOnClickListener(this);
        allRidesCheckBox = findViewById(R.id.cbCalendarAllRides);
        dayRidesLayout = findViewById(R.id.llCalendarDayRides);
        dayRidesLayout.setOnClickListener(this);
        dayRidesCheckBox = findViewById(R.id.cbCalendarDayRides);
        bottomLayout = findViewById(R.id.llBottom);
        pricingText = findViewById(R.id.tvPricingMessage);
        bottomFadeView = findViewById(R.id.bottomFadeView);

        // The listeners are registered before setChecked(true), so the initial check runs
        // onCheckedChanged and makes the calendar visible.
        allRidesCheckBox.setOnCheckedChangeListener(this);
        dayRidesCheckBox.setOnCheckedChangeListener(this);
        dayRidesCheckBox.setChecked(true);

        // hasInitialDate stays true for the activity's life and makes onRidesChanged pass the date
        // to the calendar, while initialDate itself is cleared once the adapter consumes it.
        if (getIntent().hasExtra(SET_DATE_EXTRA)) {
            initialDate = new Date(getIntent().getLongExtra(SET_DATE_EXTRA, System.currentTimeMillis()));
            hasInitialDate = true;
        }

        // No adapter exists yet, so this takes the empty branch and shows the empty panel until
        // the first response replaces it.
        updateEmptyState();
        trackImpression(getIntent().getStringExtra(ORIGIN_EXTRA));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Resetting firstLoad on every start means the first refresh after returning to the screen
        // shows the progress overlay; the periodic refreshes that follow update silently.
        firstLoad = true;
        showProgress(true);
        startScheduledUpdates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the periodic future is cancelled here; the executor stays alive so onStart can
        // schedule again, and it is shut down for good in onDestroy.
        stopScheduledUpdates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        scheduledExecutor.shutdownNow();
    }

    /**
     * The extra is consumed on first use: when it passes the list-of-PrescheduledSeries check, it
     * is removed from the intent and returned, so only one response merges it. Otherwise an empty
     * list is returned.
     */
    private List<PrescheduledSeries> getPreScheduledSeries() {
        Serializable series  = getIntent().getSerializableExtra(PRE_SCHEDULE_SERIES_EXTRA);
        if (CollectionUtils.isListOfInstance(series, PrescheduledSeries.class)) {
            getIntent().removeExtra(PRE_SCHEDULE_SERIES_EXTRA);
            return (List<PrescheduledSeries>)series;
        }
        return new ArrayList<>();
    }

    /**
     * Same one-time consumption as getPreScheduledSeries, here for the PRE_SCHEDULE_RIDES_EXTRA
     * list of PrescheduledRide.
     */
    private List<PrescheduledRide> getPreScheduledRides() {
        Serializable rides  = getIntent().getSerializableExtra(PRE_SCHEDULE_RIDES_EXTRA);
        if (CollectionUtils.isListOfInstance(rides, PrescheduledRide.class)) {
            getIntent().removeExtra(PRE_SCHEDULE_RIDES_EXTRA);
            return (List<PrescheduledRide>)rides;
        }
        return new ArrayList<>();
    }

    /**
     * Clears the inherited isStartAllowed flag, then returns RESULT_OK with SET_PICKUP_TIME_EXTRA
     * set to true and closes the screen.
     */
    public void onTryItOutClick(View v) {
        isStartAllowed = false;
        Intent intent = new Intent().putExtra(SET_PICKUP_TIME_EXTRA, true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void trackImpression(String origin) {
        Analytics.logEventWithAttributes("mynextrides_impression", MParticle.EventType.Other, new JourneyOriginParams(this, origin));
    }

    private void trackCancelClick() {
        Analytics.logEvent("cancel_preschduled_ride_click");
    }

    final void trackCancelConfirmation() {
        Analytics.logEvent("cancel_prescheduled_ride_confirmation");
    }

    /**
     * When a custom toolbar title is stored under the getTitleText key, the title becomes "title
     * (count)", so three rides under the title Rides gives "Rides (3)". Otherwise the count is
     * formatted into the my_next_journeys_counter_title resource.
     */
    private void updateTitleCount(List<PrescheduledRide> scheduledRideList) {
        String toolbarTitle = ToolbarTitles.getToolbarTitle(getTitleText());
        if (!TextUtils.isEmpty(toolbarTitle) && !CollectionUtils.isCollectionEmpty(scheduledRideList)) {
            titleText.setText(String.format("%s (%s)", toolbarTitle, scheduledRideList.size()));
        } else {
            titleText.setText(getString(R.string.my_next_journeys_counter_title, scheduledRideList.size()));
        }
    }

    /**
     * A single worker thread only schedules the refresh; the refresh itself is posted to the main
     * thread, so the view and field updates below happen there.
     */
    private ScheduledThreadPoolExecutor scheduledExecutor = new ScheduledThreadPoolExecutor(1);
    private ScheduledFuture scheduledUpdate;
    private RideProposalRepository rideProposalRepository;
    private LinearLayoutManager layoutManager;
    private Date initialDate;
    private boolean hasInitialDate;
    /**
     * Makes the progress overlay appear only for the first request after onStart (or after a
     * failed cancel); it is set to false as soon as a request starts.
     */
    private boolean firstLoad = true;

    /**
     * Checks the current ride heartbeat separately from the my journeys request and stores the current ride id
     * if one exists, then loads the journeys.
     * @throws Exception
     */
    private void refreshRideStatus() throws Exception {
        // Offline or signed out, the method only hides the progress overlay and sends no requests.
        // Otherwise the heartbeat's success and error callbacks both go on to loadJourneys, so the
        // journeys still load when the heartbeat fails. firstLoad is already false by then, so
        // loadJourneys does not show the overlay a second time.
        if (NetworkUtils.isNetworkConnected(this) && credentialsRepository.getCredentials().isPresent()) {
            if (credentialsRepository.getCredentials().isPresent()) {
                if (firstLoad) {
                    showProgress(true);
                }
                firstLoad = false;

                LOG.debug("CHECK_TRY_IT_OUT, requestHeartbeat");
                RideApi.getInstance().sendHeartbeat(this, getCredentials(),
                        true, getCityId(), null, null, false, new FailureInvestigation(MyNextJourneysActivity.class, "requestHeartbeat"), 10000L, null,
                        response -> {
                            RideDetails rideDetails = response.getCurrentRideDetails();
                            if (rideDetails != null) {
                                // A ride id is saved only for a ride that is not cancelled, and
                                // nothing here clears a stored id. Once an id is stored,
                                // isDuringProposal turns true and the empty panel moves to the
                                // IN_RIDE variants.
                                if (!rideDetails.getRideStatus().equals(RideStatus.CANCELLED)) {
                                    LOG.debug("CHECK_TRY_IT_OUT, status: " + rideDetails.getRideStatus());
                                    LOG.debug("CHECK_TRY_IT_OUT, set rideId: " + rideDetails.getRideId());
                                    rideRepository.save(rideDetails.getRideId());
                                    updateEmptyState();
                                }
                            }
                            try {
                               loadJourneys();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                },
                        error -> {
                            try {
                                LOG.debug("CHECK_TRY_IT_OUT, error");
                                loadJourneys();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        });
            }
        } else {
            showProgress(false);
        }
    }

    /**
     * Load Journeys
     */
    private void loadJourneys() throws Exception {
        // Applies the same connectivity and credentials gate as refreshRideStatus, because
        // cancelRide and the heartbeat callbacks can also reach this method.
        if (NetworkUtils.isNetworkConnected(this) && credentialsRepository.getCredentials().isPresent()) {
            if (firstLoad) {
                showProgress(true);
            }
            firstLoad = false;

            LOG.debug("CHECK_TRY_IT_OUT, requestMyNextJourneys");
            new RecurringPreScheduledRideRequest(getCredentials(), getCityId(), getGeocoder(), r -> {
                LOG.debug("OnBookPrescheduledRideResponseListener.onResponse() showing scheduled ride details");
                showProgress(false);

                // Duplicates are removed through the entities' equals and hashCode. As a result,
                // the list order follows the set's iteration order, not the order the server
                // returned.
                HashSet<PrescheduledRide> rideSet = new HashSet<>(r.getPrescheduledRecurringSeriesRides()); // removes duplicates
                HashSet<PrescheduledSeries> seriesSet = new HashSet<>(r.getPrescheduledRecurringSeries());

                // These getters remove their intent extras, so rides and series from the launch
                // intent are merged into only the first successful response.
                rideSet.addAll(getPreScheduledRides()); // adds rides passed in the intent
                seriesSet.addAll(getPreScheduledSeries()); // adds series passed in the intent

                List<PrescheduledRide> newRideList = new ArrayList<>(rideSet);
                List<PrescheduledSeries> newSeriesList = new ArrayList<>(seriesSet);

                // When there is no pricing message, the adapter gets bottom padding equal to the
                // shadow height; when there is one, the padding is 0.
                showJourneys(newSeriesList, newRideList, r.getTimeFormatMessage(), TextUtils.isEmpty(r.getPricingMessage()));
                updateJourneysView(newSeriesList, newRideList);
                // A non-empty pricing message shows the bottom bar with its shadow and hides the
                // fade view; an empty message does the opposite.
                if (!TextUtils.isEmpty(r.getPricingMessage())) {
                    pricingText.setText(r.getPricingMessage());
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomFadeView.setVisibility(View.GONE);
                    bottomShadow.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.GONE);
                    bottomFadeView.setVisibility(View.VISIBLE);
                    bottomShadow.setVisibility(View.GONE);
                }

            }, error -> {
                LOG.debug("error: " + error);
                // The empty panel replaces the list only when an adapter exists and holds no
                // items. If no adapter exists yet, the views are left as they are.
                if (adapter != null && adapter.getItemCount() <= 0) {
                    updateEmptyState();
                    recyclerView.setVisibility(View.GONE);
                }

                showProgress(false);
                try {
                    // The error is rethrown so it can be dispatched by type. An APIError shows an
                    // error dialog whose button returns RESULT_CANCELED and closes the activity.
                    throw error;
                } catch (APIError apiError) {
                    showErrorDialog(apiError, (dialog, which) -> {
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    });
                }
            }).send();
        } else {
            showProgress(false);
        }
    }

    /**
     * The list is shown only when both the ride list and the series list are non-null and
     * non-empty. In that case the ride count is posted as a JourneyCountEvent and appears in the
     * title. Otherwise a count of 0 is posted, the list is hidden and the plain title is restored.
     */
    private void updateJourneysView(List<PrescheduledSeries> seriesList, List<PrescheduledRide> rideList) {
        if (rideList != null && !rideList.isEmpty() && seriesList != null && !seriesList.isEmpty()) {
            LOG.debug("Prescheduled rides from PrescheduledRidesRequest response: count = " + rideList.size());
            ViaRiderApplication.getInstance().getEventBus().post(new JourneyCountEvent(rideList.size()));

            if (rideList.size() > 0) {
                updateTitleCount(rideList);
            } else {
                updateToolbarTitle2();
            }

            updateEmptyState();
            recyclerView.setVisibility(View.VISIBLE);
        }
        else {
            LOG.debug("Prescheduled rides from PrescheduledRidesRequest response: count = 0");
            ViaRiderApplication.getInstance().getEventBus().post(new JourneyCountEvent(0));
            updateEmptyState();
            recyclerView.setVisibility(View.GONE);
            titleText.setText(R.string.my_next_journeys_title);
        }
    }

    /**
     * Uses the stored custom toolbar title without a count, falling back to the
     * my_next_journeys_title resource.
     */
    private void updateToolbarTitle2() {
        String toolbarTitle = ToolbarTitles.getToolbarTitle(getTitleText());
        if (!TextUtils.isEmpty(toolbarTitle)) {
            titleText.setText(toolbarTitle);
        } else {
            titleText.setText(getString(R.string.my_next_journeys_title));
        }
    }

    /**
     * The first run has a delay of 0, so opening the screen refreshes at once and then every
     * minute. Exceptions are caught inside the posted runnable, so a failed refresh is only
     * logged.
     */
    private void startScheduledUpdates() {
        LOG.debug("startScheduledUpdates()");
        scheduledUpdate = scheduledExecutor
            .scheduleAtFixedRate(() -> {
                LOG.debug("schedule update");
                UiUtils.runOnMain(() -> {
                    try {
                        refreshRideStatus();
                    } catch (Exception e) {
                        LOG.debug("Exception in periodic update: " + e.getMessage());
                    }
                });
            }, 0, 1, TimeUnit.MINUTES);
    }

    /**
     * cancel(true) stops future runs and may interrupt the worker thread, but a refresh already
     * posted to the main thread still runs.
     */
    private void stopScheduledUpdates() {
        LOG.debug("schedule update: shutdown");
        if (scheduledUpdate != null) {
            scheduledUpdate.cancel(true);
        }
    }

    /**
     * Picks the empty state from a stored ride id and a selected day that still has rides overall.
     * For example, a stored ride id plus a selected day while the adapter holds five rides in
     * total gives IN_RIDE_DEFAULT; no ride id and no selected day gives DEFAULT. When the adapter
     * shows items, the panel is simply hidden.
     */
    private void updateEmptyState() {
        if (adapter == null || adapter.getItemCount() <= 0) {
            if (rideRepository.getRideId().isPresent()) {
                applyEmptyState(calendar.hasSelectedDay() && adapter.getAllRidesCount() > 0? EmptyState.IN_RIDE_DEFAULT : EmptyState.IN_RIDE);
            } else {
                applyEmptyState(calendar.hasSelectedDay() && adapter.getAllRidesCount() > 0 ? EmptyState.NO_FOR_SELECTED : EmptyState.DEFAULT);
            }

            emptyContainer.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The state's own visibility for the try-it-out text applies only when not during a proposal
     * and when prescheduling is allowed; otherwise the text is GONE. The toolbar schedule button
     * follows the same two conditions but ignores the state.
     */
    private void applyEmptyState(EmptyState emptyState) {
        headerText.setText(emptyState.getTitleRes());
        messageText.setText(emptyState.getExplanationRes());
        tryItOutText.setText(emptyState.getButtonRes());
        tryItOutText.setVisibility(!isDuringProposal() && featureToggleRepository.allowPreschedulingRides() ? emptyState.getVisibility() : View.GONE);
        messageText.setVisibility(featureToggleRepository.allowPreschedulingRides() ? View.VISIBLE : View.GONE);
        tryItOutButton.setVisibility(isDuringProposal() || !featureToggleRepository.allowPreschedulingRides() ? View.GONE : View.VISIBLE);
    }

    /**
     * The progress overlay and the content are shown as exact opposites, so only one of them is
     * visible at a time.
     */
    private void showProgress(boolean show) {
        progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Request 11 is the edit flow started in onRideEditClick: on RESULT_OK it puts the returned
     * series and edited rides into the adapter. Request 13 passes RESULT_OK on to this screen's
     * caller, together with the returned RideSchedule when present, and closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                if (resultCode == RESULT_OK && data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE")) {
                    PrescheduledSeries rideDate = null;
                    List<PrescheduledRide> editedRides = null;
                    if (data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT")) {
                        rideDate = (PrescheduledSeries) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT");
                    }
                    if (data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT")) {
                        editedRides = (List<PrescheduledRide>) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE");
                    }
                    // The adapter is updated only when both values were read; otherwise the result
                    // is ignored and the next periodic refresh reloads from the server.
                    if (editedRides != null && rideDate != null) {
                        List<PrescheduledSeries> series = Collections.singletonList(rideDate);
                        adapter.updateJourneys(series, editedRides, false);
                    }
                }
                break;
            case 13:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra(SET_PICKUP_TIME_EXTRA, true);
                    if (data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")) {
                        intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", (RideSchedule)data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE"));
                    }
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Only the box that becomes checked matters. onClick always unchecks the other box, so
     * all-rides mode hides the calendar and day mode shows it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.cbCalendarAllRides:
                    calendar.setVisibility(View.GONE);
                break;
                case R.id.cbCalendarDayRides:
                    calendar.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * The two row layouts behave like a radio pair. Clicking the row that is already checked does
     * nothing; clicking the other row switches both boxes, the adapter's show-all mode and the
     * empty panel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_schedule_ride:
                onTryItOutClick(v);
                break;
            case R.id.llCalendarAllRides:
                if (!allRidesCheckBox.isChecked()) {
                    allRidesCheckBox.setChecked(true);
                    dayRidesCheckBox.setChecked(false);
                    if (adapter != null) {
                        adapter.setShowAllRides(true);
                    }
                    updateEmptyState();
                }
            break;
            case R.id.llCalendarDayRides:
                if (!dayRidesCheckBox.isChecked()) {
                    dayRidesCheckBox.setChecked(true);
                    allRidesCheckBox.setChecked(false);
                    if (adapter != null) {
                        adapter.setShowAllRides(false);
                    }
                    updateEmptyState();
                }
            break;
        }
    }

    /**
     * The calendar's date comes from the adapter once one exists, before that from initialDate
     * when one was given, and otherwise is null.
     */
    @Override
    public void onRidesChanged(List<PrescheduledRide> drivenRides, List<PrescheduledRide> scheduledRides) {
        calendar.setRides(drivenRides, adapter != null ? adapter.getSelectedDate() : hasInitialDate ? initialDate : null, null, hasInitialDate);
    }

    /**
     * The first call creates the adapter and applies initialDate once, then clears it so later
     * calls cannot reselect it. Later calls only replace the data. The bottom padding and the
     * progress overlay are set again on every call.
     */
    public void showJourneys(List<PrescheduledSeries> seriesList,
                             List<PrescheduledRide> rideList, @Nullable String timeFormatMsg, boolean noPricingMsg) {
        if (adapter == null) {
            adapter = new JourneysAdapter(this, seriesList, rideList, this, timeFormatMsg);
            if (initialDate != null) {
                adapter.setSelectedDate(initialDate);
                initialDate = null;
            }

            recyclerView.setAdapter(adapter);
        } else {
            adapter.setJourneys(seriesList, rideList, true, timeFormatMsg);
        }

        adapter.setBottomPadding((noPricingMsg ? getResources().getDimensionPixelSize(R.dimen.rides_calendar_bottom_shadow_height) : 0));
        adapter.notifyDataSetChanged();
        showProgress(false);
    }

    /**
     * The view's own selected state is used rather than the selected argument, so clicking a
     * deselected day clears the date filter. The show-all flag is saved and restored around
     * setSelectedDate so the all/day mode stays as it was.
     */
    @Override
    public void onDayClicked(@NonNull View v, @NonNull Date date, boolean selected) {
        LOG.debug("CHECK_CALENDAR, On day clicked: " + date + ", isDayViewSelected = " + v.isSelected());
        if (adapter != null) {
            boolean selectedBefore = adapter.isShowAllRides();
            adapter.setSelectedDate(!v.isSelected() ? null : date);
            adapter.setShowAllRides(selectedBefore);
            updateEmptyState();
        }
    }

    @Override
    public void onRideEditClick(@NonNull PrescheduledSeries series, @NonNull PrescheduledRide ride) {
        LOG.debug("onRideEditClick: " + ride);
        Analytics.logEvent("prescheduled_ride_edit_click");
        if (ride != null) {
            Intent intent = new Intent(this, SchedulePickerActivity.class);
            intent.putExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN", "edit_ride");
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT", ride);
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT", series);
            // The opening time slot is in seconds and the picker gets milliseconds, so 90 becomes
            // 90000.
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME", ride.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs().longValue() * 1000L);
            intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD", ride.getPrescheduledRecurringSeriesRideDetails().getTimeslotMethod());
            // Request code 11 is matched in onActivityResult, which puts the edited rides back
            // into the adapter.
            startSlideActivityForResult(intent, 11);
        }
    }

    @Override
    public void onRideCancelClick(@NonNull PrescheduledSeries series, @NonNull PrescheduledRide ride) {
        LOG.debug("onRideCancelClick: " + ride);
        trackCancelClick();

        // A single ride, or a series with exactly one ride, gets a plain yes/no dialog that
        // cancels only that ride. Longer series get the series dialog, whose listener receives
        // this activity.
        if (series.getPrescheduledRecurringSeriesDetails().isSingleRide() ||
                series.getRidesNumber() == 1) {
            showCancelSingleDialog(series, ride);
        } else {
            showCancelSeriesDialog(series, ride);
        }
    }

    @Override
    protected String getTitleText() {
        // The key looked up by ToolbarTitles when building the toolbar text in updateTitleCount
        // and updateToolbarTitle2.
        return "via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE";
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.my_next_journeys_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    /**
     * Does nothing when the ride is null, when credentials are absent or when offline. It shows
     * the progress layout directly rather than through showProgress, so the list stays visible
     * under it.
     */
    void cancelRide(@NonNull final PrescheduledSeries series,
                            @NonNull final PrescheduledRide ride,
                            final boolean cancelSeries) {

        Optional<Credentials> credentials = credentialsRepository.getCredentials();
        if (ride != null && credentials.isPresent() && NetworkUtils.isNetworkConnected(getBaseContext())) {
            progressLayout.setVisibility(View.VISIBLE);
            new CancelPrescheduledRideRequest(credentials.get(), getCityId(), ride.getId(), cancelSeries, getGeocoder(), response -> {
                LOG.debug("CancelPrescheduledRecurringSeriesRideRequest response: " + response);
                // Only a confirmed cancellation removes the series or the single ride from the
                // adapter, announces RidesChangedEvent and reloads. If the response is not
                // cancelled, only the progress layout is hidden.
                if (response.getCancelled()) {
                    if (cancelSeries) {
                        adapter.removeSeries(series);
                    } else {
                        adapter.removeRide(ride);
                    }

                    ViaRiderApplication.getInstance().getEventBus().post(new RidesChangedEvent());
                    try {
                            refreshRideStatus();
                        } catch (Exception e) {
                            LOG.debug("Exception while updating journeys: " + e.getMessage());
                        }

                }
                progressLayout.setVisibility(View.GONE);

            }, error -> {
                progressLayout.setVisibility(View.GONE);
                LOG.debug("CancelPrescheduledRecurringSeriesRideRequest error: " + error);

                try {
                    throw error;
                } catch (PrescheduledRideStatusError e) {
                    if (!TextUtils.isEmpty(e.getMessage())) {
                        DialogUtils.showMessageDialog(this, e.getMessage(), (dialog, which) -> {
                            try {
                                firstLoad = true;
                                refreshRideStatus();
                            } catch (Exception ex) {
                                LOG.debug("Exception in update journeys: " + ex.getMessage());
                            }
                        });
                    }
                } catch (APIError apiError) {
                    showErrorDialog(apiError, null);
                }
            }).send();
        }
    }

    /**
     * Confirmation for a multi-ride series; the choice is handled by CancelSeriesListener with the
     * same series and ride.
     */
    private void showCancelSeriesDialog(@NonNull final PrescheduledSeries series,
                                      @NonNull final PrescheduledRide ride) {
        new ConfirmDialog(
                this,
                new CancelSeriesListener(this, series, ride),
                getString(R.string.scheduler_cancel_all_in_series_msg),
                getString(R.string.scheduler_cancel_all_in_series_yes_explanation),
                getString(R.string.scheduler_cancel_all_in_series_no_explanation),
                0).show();
    }

    /**
     * Yes records the confirmation and cancels this ride only (cancelSeries false); no only logs.
     */
    private void showCancelSingleDialog(@NonNull final PrescheduledSeries series,
                                        @NonNull final PrescheduledRide ride) {
        DialogUtils.showConfirmationDialog(this, getString(R.string.are_you_sure_cancel_prescheduled_ride), getString(R.string.yes), (dialog, which) -> {
                LOG.debug("onRideCancelClick: cancel single event: yes click: series = " + series + " ride = " + ride);
                trackCancelConfirmation();
                cancelRide(series, ride, false);
            }, getString(R.string.no), (dialog, which) -> LOG.debug("onRideCancelClick: cancel single event: no click: series = " + series + " ride = " + ride), false);
    }
}
