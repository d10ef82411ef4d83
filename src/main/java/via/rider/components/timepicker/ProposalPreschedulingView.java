/*
 * Lets a rider pick a prescheduled ride time, an optional repeat type and a repeat end date, with
 * one tab per timeslot method such as depart or arrive. setTimeslotResponse builds the tabs and
 * calls initScheduler for the first one. initScheduler converts the opening timestamps to dates on
 * a computation thread and feeds them to schedulePicker on the main thread. When that picker
 * reports it has finished initializing, the repeat and end-date pickers are filled and readiness
 * is reported. After that, picker callbacks update the shared rideSchedule, and showSection
 * switches between the summary, repeat and repeat-end sections. rideSchedule stays null until
 * initScheduler runs, and tabColorListener is called without a null check, so both must be in
 * place before tabs are built or selected.
 */
package via.rider.components.timepicker;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;

import via.rider.analytics.EventTracker;
import via.rider.events.navigation.PrescheduleImpressionEvent;
import via.rider.events.navigation.prescheduler.RecurrencyEndSelectorEvent;
import via.rider.events.navigation.prescheduler.RecurrencyTypeSelectorEvent;
import via.rider.events.navigation.prescheduler.TimeslotsSelectorEvent;
import via.rider.components.CustomTextView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.components.timepicker.timeslots.WheelDayPicker;
import via.rider.components.timepicker.timeslots.WheelRepeatPicker;
import via.rider.components.timepicker.timeslots.ScheduleListener;
import via.rider.components.timepicker.timeslots.PickerCallbacks;
import via.rider.frontend.entity.ride.prescheduled.RepeatOption;
import via.rider.frontend.entity.ride.prescheduled.RepeatType;
import via.rider.frontend.entity.ride.prescheduled.TimeslotFormatType;
import via.rider.frontend.response.PrescheduledSlotsResponse;
import via.rider.managers.TabbedTimeslots;
import via.rider.listeners.ResultCallback;
import via.rider.repository.FeatureToggleRepository;
import via.rider.util.Logger;
import via.rider.util.CollectionUtils;
import via.rider.util.DateFormatter;

import viavan.rider.R;

/**
 * The view is its own click, repeat-option, day-selection and schedule listener, so picker events
 * come straight back into the methods below.
 */
public class ProposalPreschedulingView extends FrameLayout implements View.OnClickListener, WheelRepeatPicker.OnRepeatOptionSelectedListener, WheelDayPicker.OnDaySelectedListener, ScheduleListener {

    /**
     * Told which method and response a tab now shows, and which button background to use when a
     * tab is selected.
     */
    public interface TabColorListener {
        void onTabDataChanged(String tabName, PrescheduledSlotsResponse response);

        /**
         * selectTab passes a drawable resource id here, or 0 when the V3 toggle is on and the tab
         * position is neither 0 nor 1.
         */
        void onButtonColorChanged(int colorResource);
    }

    private static final Logger logger = Logger.get(ProposalPreschedulingView.class);

    /**
     * Receives one of the Sections constants after every showSection call, even when the section
     * did not change.
     */
    public interface SectionListener {
        void onSectionChanged(int newState);
    }

    private FeatureToggleRepository featureToggles;
    private CustomTextView callToAction;
    private TabLayout departArriveTabs;
    private RideSchedulePicker schedulePicker;
    private TextView summaryEndingText;
    private TextView summaryText;
    private RelativeLayout repeatButtonsContainer;
    private WheelRepeatPicker repeatPicker;
    private WheelDayPicker endDatePicker;
    private CustomTextView repeatEndEndingText;
    /**
     * Shared selection state written by the picker callbacks; it is null until initScheduler runs
     * and is cleared again by setTimeslotResponse.
     */
    private RideSchedule rideSchedule;
    /**
     * Holds the pending timestamp conversion so that resetScheduler can dispose it on
     * re-initialization or on detach.
     */
    private io.reactivex.disposables.Disposable subscription;
    private TabColorListener tabColorListener;
    private SectionListener sectionListener;
    private View summaryButtonsContainer;
    private View repeatEndTitleContainer;
    private View repeatEndButton;
    private View repeatButton;
    private TextView repeatEndingText;
    private View repeatContent;
    private View repeatEndContainer;
    private TextView header;
    private TextView subHeader;
    /**
     * Kept so that selectTab can look up the response for a tab by the method string stored in
     * that tab's tag.
     */
    private TabbedTimeslots timeslotResponse;
    /**
     * Compared in showSection so that a selector analytics event is tracked only when the section
     * actually changes.
     */
    private int displayedSection = 0;
    private View callToActionBottomLine;
    /**
     * Used by the next sendTimetableEvent call only, which clears it afterwards.
     */
    private PrescheduleImpressionEvent.PrescheduleTimetableRange analyticsListener;
    private View closeButton;

    public ProposalPreschedulingView(@NonNull Context context) {
        this(context, null);
    }

    public ProposalPreschedulingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProposalPreschedulingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ProposalPreschedulingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Builds the view from its layout at construction time, so every view field is set before
        // any public method can run.
        initViews(context);
    }

    /**
     * initialize views
     *
     * @param context context associated with this view
     */
    private void initViews(@NonNull Context context) {
        // Inflating must come first, because every findViewById below looks inside the inflated
        // layout.
        FrameLayout.inflate(context, R.layout.prescheduling_timeslots_sheet_layout, this);
        featureToggles = new FeatureToggleRepository(context);
        closeButton = findViewById(R.id.flPreschedulingCloseButton);
        callToAction = findViewById(R.id.tvPreschedulingCallToAction);
        departArriveTabs = findViewById(R.id.tabLayout_departArrive);
        callToActionBottomLine = findViewById(R.id.preschedulingCallToActionBottomLine);
        schedulePicker = findViewById(R.id.tpSchedulePicker);
        summaryButtonsContainer = findViewById(R.id.rlPreschedulingSummaryButtonsContainer);
        summaryText = findViewById(R.id.ivPreschedulingSummaryText);
        summaryEndingText = findViewById(R.id.tvPreschedulingSummaryEndingText);
        repeatContent = findViewById(R.id.preschedulingSectionRepeatContent);
        repeatButtonsContainer = findViewById(R.id.rlPreschedulingRepeatButtonsContainer);
        repeatButton = findViewById(R.id.rlPreschedulingRepeatBtn);
        repeatEndingText = findViewById(R.id.ivPreschedulingRepeatEndingText);
        repeatPicker = findViewById(R.id.dpRepeatPicker);
        repeatEndContainer = findViewById(R.id.repeatEndContainer);
        repeatEndTitleContainer = findViewById(R.id.rlPreschedulingRepeatEndTitleContainer);
        repeatEndButton = findViewById(R.id.rlPreschedulingRepeatEndBtn);
        repeatEndEndingText = findViewById(R.id.ivPreschedulingRepeatEndEndingText);
        endDatePicker = findViewById(R.id.dpEndDatePicker);
        header = findViewById(R.id.tvPreschedulingHeader);
        subHeader = findViewById(R.id.tvPreschedulingSubHeader);

        // Runs last because it registers listeners on the views found above.
        setupListeners();
    }

    /**
     * Set up listeners
     */
    private void setupListeners() {
        // 24-hour times use a different dimension resource for the text size than 12-hour times.
        if (DateFormat.is24HourFormat(getContext())) {
            schedulePicker.setTextSize(getResources().getDimensionPixelSize(R.dimen.expense_code_suggestions_text_size));
        } else {
            schedulePicker.setTextSize(getResources().getDimensionPixelSize(R.dimen.scheduler_text_size));
        }

        // These three containers route to onClick, where each view id picks a section.
        summaryButtonsContainer.setOnClickListener(this);
        repeatButtonsContainer.setOnClickListener(this);
        repeatEndTitleContainer.setOnClickListener(this);

        // Ignored while the view is hidden. Otherwise it updates the repeat-end title and the
        // repeat type, and for RepeatType.OT it resets the end date to the last slot the schedule
        // picker offers.
        repeatPicker.setRepeatOptionSelectionListener((selectedRepeatOption) -> {
            if (getVisibility() == VISIBLE) {
                setRepeatEndTitleVisible(selectedRepeatOption);
                rideSchedule.setRepeatType(selectedRepeatOption.getType());

                if (selectedRepeatOption.getType() == RepeatType.OT) {
                    rideSchedule.setEndDate(schedulePicker.getLastAvailableTimeSlot());
                }
            }
        });

        // DayPickerListener sends end-date choices to onDaySelected, not to onEndDateChanged.
        endDatePicker.setOnDaySelectedListener(new DayPickerListener(this));

        // Tab selection is handled by DepartArriveTabListener, which is given this view.
        departArriveTabs.addOnTabSelectedListener(new DepartArriveTabListener(this));
    }

    /**
     * Check if on demand is blocked
     *
     * @return {@code true} on demand is blocked, otherwise, {@code false}.
     */
    private boolean isOnDemandBlocked() {
        // Its negation is passed to initScheduler as canBlockScroll, so the "now" entry is offered
        // only when on-demand booking is not blocked.
        return featureToggles.shouldBlockOnDemandBooking();
    }

    /**
     * Send prescheduler timetable analytics event
     */
    private void sendTimetableEvent() {
        // Clearing the range afterwards means a later initScheduler call sends null unless
        // setTimetableAnalytics is called again.
        EventTracker.track(new PrescheduleImpressionEvent(getContext(), "book_ride", analyticsListener));
        analyticsListener = null;
    }

    /**
     * Set close scheduler button click listener.
     *
     * @param listener Listener to attach.
     */
    public void setCloseSchedulerBtnClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    /**
     * Set button color on tab selection
     *
     * @param tabColorListener listener for color change event
     */
    public void setOnTabColorChanged(TabColorListener tabColorListener) {
        this.tabColorListener = tabColorListener;
    }

    /**
     * Set listener for animation sections
     *
     * @param flipperListener listener on section changed
     */
    public void setScheduleFlipperListener(SectionListener flipperListener) {
        sectionListener = flipperListener;
    }

    /**
     * Set analytics listener for timetable range
     *
     * @param analyticsListener analytics listener
     */
    public void setTimetableAnalytics(PrescheduleImpressionEvent.PrescheduleTimetableRange analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

    /**
     * Set the header texts from the response
     *
     * @param response server timeslot response
     */
    private void setInitialHeaderTexts(@NonNull PrescheduledSlotsResponse response) {
        // The V3 toggle decides below which response text fills the summary. The call to action
        // itself is shown only when its text is non-empty, and is hidden otherwise.
        final boolean newPrescheduling = featureToggles.isPreschedulingV3Enabled();
        if (newPrescheduling) {
            if (!TextUtils.isEmpty(response.getPrescheduledSelectorCallToAction())) {
                callToAction.setText(response.getPrescheduledSelectorCallToAction());
                callToAction.setVisibility(VISIBLE);
            } else {
                callToAction.setVisibility(GONE);
            }
        } else {
            if (!TextUtils.isEmpty(response.getPrescheduledSelectorCallToAction())) {
                callToAction.setText(response.getPrescheduledSelectorCallToAction());
                callToAction.setVisibility(VISIBLE);
            } else {
                callToAction.setVisibility(GONE);
            }
        }

        // With V3 the summary shows the selector action text; without it, the summary repeats the
        // call-to-action text.
        if (newPrescheduling) {
            summaryText.setText(response.getmPrescheduledSelectorAction());
        } else {
            summaryText.setText(response.getPrescheduledSelectorCallToAction());
        }
        summaryText.setVisibility(VISIBLE);

        // The header and the line under the call to action are shown or hidden together.
        if (!TextUtils.isEmpty(response.getPrescheduledSelectorHeader())) {
            header.setText(response.getPrescheduledSelectorHeader());
            header.setVisibility(VISIBLE);
            callToActionBottomLine.setVisibility(VISIBLE);
        } else {
            header.setVisibility(GONE);
            callToActionBottomLine.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(response.getPrescheduledSelectorSubHeader())) {
            subHeader.setText(response.getPrescheduledSelectorSubHeader());
            subHeader.setVisibility(VISIBLE);
        } else {
            subHeader.setVisibility(GONE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Disposes any pending timestamp conversion and resets the pickers when the view leaves
        // the window.
        resetScheduler();
    }

    /**
     * Reset scheduler to initial value
     */
    public void resetScheduler() {
        // subscription is null until the first initScheduler call, so disposing is skipped until
        // then.
        if (subscription != null) {
            logger.debug("Prescheduling: dispose scheduler");
            subscription.dispose();
        }

        if (schedulePicker != null) {
            schedulePicker.reset();
        }

        if (repeatPicker != null) {
            // Puts the repeat picker back to the one-time type RepeatType.OT.
            repeatPicker.setSelectedItem(RepeatType.OT);
        }

        if (endDatePicker != null) {
            endDatePicker.reset();
        }
    }

    /**
     * Reset selected time slot
     */
    public void resetPicker() {
        // Clears only the chosen time slot; the subscription and the other pickers are left as
        // they are.
        schedulePicker.resetSelectedTime();
    }

    public int getDisplayedSection() {
        return displayedSection;
    }

    /**
     * Show repeat range only when repeat option was selected
     *
     * @param repeatOption selected repeat option
     */
    private void setRepeatEndTitleVisible(@Nullable RepeatOption repeatOption) {
        // The repeat-end title shows only for a non-null type other than OT. A null option hides
        // it but leaves the old title text in place.
        RepeatType repeatType = repeatOption != null ? repeatOption.getType() : null;
        repeatEndTitleContainer.setVisibility(repeatType != null && !RepeatType.OT.equals(repeatType) ? View.VISIBLE : View.GONE);
        if (repeatOption != null) {
            repeatEndingText.setText(repeatOption.getTitle());
        }
    }

    /**
     * Return scheduler object with current selected values
     *
     * @return ride schedule object
     */
    public RideSchedule getRideSchedule() {
        // Returns null both before initialization and when "now" is selected, because the "now"
        // branch of onScheduleChanged clears the scheduled date.
        return rideSchedule != null && rideSchedule.getScheduledDate() != null ? rideSchedule : null;
    }

    /**
     * Return type of selected timeslot method
     *
     * @return depart or arrive
     */
    public String getSelectedTimeslotMethod() {
        // Tab tags hold the method strings set in setTimeslotResponse. getTabAt returns null for
        // the -1 position of an empty layout, so "" is returned then.
        int position = departArriveTabs.getSelectedTabPosition();
        TabLayout.Tab selectedTab = departArriveTabs.getTabAt(position);
        return selectedTab != null ? (String) selectedTab.getTag() : "";
    }

    @Override
    public void onScheduleChanged(@Nullable RideSchedule newRide) {

        // The existing rideSchedule is updated in place rather than replaced, so its repeat type
        // and end date survive a change of time.
        logger.debug("Prescheduling: Schedule time changed: " + newRide);
        // check if new ride was 'Now' or 'Max block' option and 'Now'
        if (newRide == null || DateFormatter.isNotBefore(new Date(), newRide.getScheduledDate())) {

            // Reset ride
            rideSchedule.setScheduledDate(null);
            // The casts choose between overloads of the setters, since a bare null would be
            // ambiguous.
            rideSchedule.setTimeslotDate((Date) null);
            rideSchedule.setTimeslotText((String) null);

            // Reset summary
            summaryEndingText.setText(R.string.scheduler_now);

            // Reset Repeat
            onRepeatOptionChanged(repeatPicker.getOption(RepeatType.OT));

            // Hide repeat button
            repeatButtonsContainer.setVisibility(View.GONE);

        } else {

            // Only the time fields are copied from newRide; the end date and repeat type set by
            // the other pickers are kept.
            rideSchedule.setScheduledDate(newRide.getScheduledDate());
            rideSchedule.setTimeslotDate(newRide.getTimeslotDate());
            rideSchedule.setTimeslotText(newRide.getTimeslotText());

            // Update summary
            summaryEndingText.setText(DateFormatter.getTimeFormat().format(newRide.getScheduledDate()));

            // Refresh the selected repeat option
            onRepeatOptionChanged(repeatPicker.getSelectedItem());

            // Show repeat button
            repeatButtonsContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRepeatOptionChanged(@Nullable RepeatOption option) {
        // A null option counts as RepeatType.OT, sets the schedule picker's recurring type and
        // clears the repeat title text.
        RepeatType newType = option == null ? RepeatType.OT : option.getType();
        rideSchedule.setRepeatType(newType);
        schedulePicker.setRecurringType(newType);

        repeatEndingText.setText(option == null ? "" : option.getTitle());

        //request update date range
        Date newDate = RepeatType.OT.equals(newType) ? schedulePicker.getLastAvailableTimeSlot() : endDatePicker.getCurrentDate();

        // onEndDateChanged reads only the date, so -1 and "" are placeholders. For OT the end date
        // becomes the last available slot; otherwise it is the day the end-date picker currently
        // shows.
        onEndDateChanged(endDatePicker, -1, "", newDate);
        setRepeatEndTitleVisible(option);
    }

    @Override
    public void onEndDateChanged(WheelDayPicker picker, int data, String text, Date date) {
        // The chosen date is mapped onto one of the schedule picker's slots; when no slot matches,
        // the end date and its label are left unchanged.
        Date newDate = schedulePicker.findTimeSlot(date);
        if (newDate != null) {
            rideSchedule.setEndDate(newDate);
            repeatEndEndingText.setText(getContext().getString(R.string.scheduler_ending_date_info, DateFormatter.formatDate(newDate)));
        }
    }

    /**
     * Re-applies whatever the end-date picker currently shows, then moves back to the summary if
     * asked.
     */
    public void refreshEndDate(boolean updateSectioned) {
        onEndDateChanged(endDatePicker, endDatePicker.getCurrentItemPosition(), endDatePicker.getCurrentTimeText(), endDatePicker.getCurrentDate());

        if (updateSectioned) {
            showSection(Sections.SUMMARY);
        }
    }

    /**
     * Re-applies the repeat picker's current option, which also refreshes the end date through
     * onRepeatOptionChanged.
     */
    public void refreshRepeatSelection(boolean updateSectioned) {
        onRepeatOptionChanged(repeatPicker.getSelectedItem());

        if (updateSectioned)
            showSection(Sections.SUMMARY);
    }

    /**
     * Does the same work as onEndDateChanged, but only while the view is visible, so wheel events
     * while hidden do not move the end date.
     */
    public void onDaySelected(WheelDayPicker picker, int data, String text, Date date) {
        if (getVisibility() == VISIBLE) {
            Date newDate = schedulePicker.findTimeSlot(date);
            if (newDate != null) {
                repeatEndEndingText.setText(getContext().getString(R.string.scheduler_ending_date_info, DateFormatter.formatDate(newDate)));
                rideSchedule.setEndDate(newDate);
            }
        }
    }

    @Override
    public void onPickerReady() {
        // Readiness is reported with this view itself as the argument.
        PickerCallbacks.notifyPickerReady(this);
    }

    @Override
    public void onClick(View view) {
        // Each branch only picks a section; the last two also sync a picker to the current
        // rideSchedule first.
        switch (view.getId()) {
            case R.id.rlPreschedulingRepeatButtonsContainer:
                showSection(Sections.REPEAT_SCHEDULE);
                break;

            case R.id.rlPreschedulingRepeatEndTitleContainer:
                showSection(Sections.REPEAT_END_SCHEDULE);
                break;

            case R.id.rlPreschedulingSummaryButtonsContainer:
                showSection(Sections.SUMMARY);
                break;

            // The repeat picker is moved to the stored repeat type only when an end date already
            // exists.
            case R.id.rlPreschedulingRepeatBtn:
                // Select current value
                if (rideSchedule != null && rideSchedule.getEndDate() != null)
                    repeatPicker.setSelectedItem(rideSchedule.getRepeatType());
                showSection(Sections.REPEAT_SCHEDULE);
                break;


            // getPositionOf returns -1 when the stored end date is not among the picker's days,
            // and the selection is then left alone.
            case R.id.rlPreschedulingEndingBtn:
                //set selected end date
                if (rideSchedule != null && rideSchedule.getEndDate() != null) {
                    int itemIndex = endDatePicker.getPositionOf(rideSchedule.getEndDate());
                    if (itemIndex != -1) {
                        endDatePicker.setSelectedItemPosition(itemIndex);
                    }
                }
                showSection(Sections.REPEAT_END_SCHEDULE);
                break;
        }
    }

    /**
     * Open depart or arrive tab
     *
     * @param tabPosition       position of the tab to open
     * @param isAutoSelectNeeded indicate if a default selection should be made.
     */
    void selectTab(int tabPosition, boolean isAutoSelectNeeded) {
        // The text colour is the same for every tab; only the indicator colour and the button
        // drawable depend on the tab position.
        int tabFontColor = ContextCompat.getColor(getContext(), R.color.proposal_payment_color);
        int tabIndicatorColor;
        int buttonColor = 0;
        boolean newPrescheduling = featureToggles.isPreschedulingV3Enabled();
        // With V3, tab 0 gets the drop-off colour and btn_book_ride_alt, and tab 1 gets the
        // pick-up colour and btn_book_ride. Any other position gets 0 for both. Without V3, every
        // tab gets the pick-up colour and btn_book_ride.
        if (newPrescheduling) {
            if (tabPosition == 0) {
                tabIndicatorColor = ContextCompat.getColor(getContext(), R.color.dropoff_text_color);
                buttonColor = R.drawable.btn_book_ride_alt;
            } else if (tabPosition == 1) {
                tabIndicatorColor = ContextCompat.getColor(getContext(), R.color.pickup_text_color);
                buttonColor = R.drawable.btn_book_ride;
            } else {
                tabIndicatorColor = 0;
            }
        } else {
            tabIndicatorColor = ContextCompat.getColor(getContext(), R.color.pickup_text_color);
            buttonColor = R.drawable.btn_book_ride;
        }

        // When true, the scheduler is rebuilt from this tab's response while keeping the current
        // rideSchedule. Once the picker reports it is ready, its time selection is cleared.
        // setTimeslotResponse passes false because it has already initialized the first tab.
        if (isAutoSelectNeeded) {
            // The tab tag holds the method string used as the key into timeslotResponse.
            String selectedTimeslotMethod = (String) departArriveTabs.getTabAt(tabPosition).getTag();
            PrescheduledSlotsResponse response = timeslotResponse.getResponse(selectedTimeslotMethod);

            initScheduler(response, rideSchedule, !isOnDemandBlocked(), (wasSchedulerReady) -> {
                if (wasSchedulerReady != null && wasSchedulerReady) {
                    resetPicker();
                }
            });

            // tabColorListener is used here and below without a null check, so
            // setOnTabColorChanged must be called first.
            tabColorListener.onTabDataChanged(selectedTimeslotMethod, response);
        }

        departArriveTabs.setSelectedTabIndicatorColor(tabIndicatorColor);
        departArriveTabs.setTabTextColors(tabFontColor, tabIndicatorColor);
        tabColorListener.onButtonColorChanged(buttonColor);
        // Every tab selection returns to the summary section.
        showSection(Sections.SUMMARY);
    }

    /**
     * Values other than the three Sections constants change no visibility but are still stored and
     * passed to sectionListener.
     */
    public void showSection(int newSection) {
        String timeslotMethod = getSelectedTimeslotMethod();

        if (newSection == Sections.SUMMARY) {
            if (getDisplayedSection() != newSection) {
                // Tracked only on entering the section, so repeated calls for the same section
                // send no extra event.
                EventTracker.track(new TimeslotsSelectorEvent(timeslotMethod));
            }

            schedulePicker.setVisibility(View.VISIBLE);
            repeatContent.setVisibility(View.GONE);
            repeatEndContainer.setVisibility(View.GONE);
            // The summary ending text is hidden while the time picker is shown, and visible in
            // both repeat sections.
            summaryEndingText.setVisibility(View.GONE);
        } else if (newSection == Sections.REPEAT_SCHEDULE) {
            if (getDisplayedSection() != newSection) {
                EventTracker.track(new RecurrencyTypeSelectorEvent(timeslotMethod));
            }

            schedulePicker.setVisibility(View.GONE);
            repeatContent.setVisibility(View.VISIBLE);
            repeatEndContainer.setVisibility(View.GONE);
            summaryEndingText.setVisibility(View.VISIBLE);
        } else if (newSection == Sections.REPEAT_END_SCHEDULE) {
            if (getDisplayedSection() != newSection) {
                EventTracker.track(new RecurrencyEndSelectorEvent(timeslotMethod));
            }

            schedulePicker.setVisibility(View.GONE);
            repeatContent.setVisibility(View.GONE);
            repeatEndContainer.setVisibility(View.VISIBLE);
            summaryEndingText.setVisibility(View.VISIBLE);
        }

        // Stored after the visibility changes so that the comparisons above see the previous
        // section.
        displayedSection = newSection;
        if (sectionListener != null) {
            sectionListener.onSectionChanged(displayedSection);
        }
    }

    public void setPickerTime(long timeToSetMs) {
        // The time is passed to the schedule picker unchanged, in milliseconds.
        schedulePicker.setTime(timeToSetMs);
    }

    public void setTimeslotResponse(TabbedTimeslots tabbedResponse, ResultCallback<Boolean> schedulerReady) {
        // Clearing rideSchedule makes initScheduler create a fresh one for the new response
        // instead of reusing the old selection.
        rideSchedule = null;
        this.timeslotResponse = tabbedResponse;

        LinkedHashMap<String, PrescheduledSlotsResponse> responses = tabbedResponse.getResponses();
        // With no responses the existing tabs stay untouched and schedulerReady is told false.
        if (responses.size() > 0) {
            departArriveTabs.removeAllTabs();

            int tabIndex = 0;
            // Tabs follow the order of getMethods. Each method is expected to have a response in
            // the map, because its call-to-action text becomes the tab label.
            for (String method : timeslotResponse.getMethods()) {
                PrescheduledSlotsResponse timeslotResponse = responses.get(method);

                // Add the new tab to the layout
                departArriveTabs.addTab(departArriveTabs.newTab()
                        .setTag(method)
                        .setText(timeslotResponse.getPrescheduledSelectorCallToAction()));

                // Initialize with first tab
                if (tabIndex == 0) {
                    // Only the first method initializes the scheduler; other tabs are initialized
                    // later through selectTab with isAutoSelectNeeded set.
                    initScheduler(timeslotResponse, rideSchedule, !isOnDemandBlocked(), schedulerReady);
                    tabColorListener.onTabDataChanged(method, timeslotResponse);
                }

                // Increment tab index
                tabIndex++;
            }

            // Show the tab layout contents only if there are several tabs
            if (responses.size() >= 2) {
                departArriveTabs.setVisibility(View.VISIBLE);
            } else {
                // Only one kind of pre-scheduling is available, so no need to show the depart/arrive tabs
                departArriveTabs.setVisibility(View.GONE);
            }

            // Select first tab
            selectTab(0, false);

        } else {
            // No timeslot is available so scheduler initializing could not been done
            schedulerReady.onResult(false);
        }
    }

    /**
     * Initialize schedule picker view with given response
     *
     * @param response        prescheduled response
     * @param ride            schedule ride object
     * @param canBlockScroll  whether a "now" slot should be offered
     * @param schedulerReady  listener in case scheduler is ready
     */
    public void initScheduler(@NonNull PrescheduledSlotsResponse response, @Nullable RideSchedule ride, boolean canBlockScroll, @Nullable ResultCallback<Boolean> schedulerReady) {
        logger.debug("Prescheduling: setPrescheduledTimeSlotsResponse");
        // Reusing the given ride keeps an earlier selection when switching tabs; a null ride
        // starts from an empty RideSchedule.
        rideSchedule = (ride == null) ? new RideSchedule() : ride;

        // The header texts are set at once, before the asynchronous slot conversion begins.
        setInitialHeaderTexts(response);

        // The schedule picker offers "now" when there are no opening timestamps or when on-demand
        // booking is allowed.
        boolean canShowNow = CollectionUtils.isCollectionEmpty(response.getTimeslotOpeningTs()) || canBlockScroll;
        schedulePicker.setShowNow(canShowNow);
        // Disposes the previous subscription before it is replaced, and resets all three pickers.
        resetScheduler();

        // convert the opening timestamps (seconds) into dates
        subscription = Observable
                .fromIterable(response.getTimeslotOpeningTs())
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(d -> new Date(d * 1000L))
                .toList()
                .subscribe(openingDates -> {

                    // Set picker initialization listener
                    schedulePicker.setPickerInitializationFinishedListener(() -> {
                        // This listener is registered before setTimeSlots below, so it is already
                        // in place when the picker finishes initializing.
                        rideSchedule.setTimeslotFormatType(response.getTimeslotFormatType());
                        rideSchedule.setMedianOffset(getMedianOffsetMs(response));
                        if (rideSchedule.getEndDate() == null) {
                            // With no end date chosen yet, the series defaults to running until
                            // the last available slot.
                            rideSchedule.setEndDate(schedulePicker.getLastAvailableTimeSlot());
                        }

                        // Initial repeat picker
                        if (CollectionUtils.isCollectionEmpty(response.getSeriesTypes())) {
                            // Without series types the repeat button is hidden and the repeat
                            // picker gets an empty option list.
                            repeatButtonsContainer.setVisibility(View.GONE);
                            repeatPicker.setOptions(Collections.emptyList(), null, null);

                        } else {
                            // The end-date picker reuses the schedule picker's days but without
                            // its own "now" entry.
                            endDatePicker.setShowNow(false);
                            endDatePicker.setDays(schedulePicker.getDays());
                            if (rideSchedule.getEndDate() != null) {
                                int itemIndex = endDatePicker.getPositionOf(rideSchedule.getEndDate());
                                if (itemIndex != -1) {
                                    endDatePicker.setSelectedItemPosition(itemIndex);
                                }
                            }

                            // The current repeat type and scheduled date are handed over so the
                            // picker can start on the existing selection.
                            repeatPicker.setOptions(response.getSeriesTypes(),
                                    rideSchedule != null ? rideSchedule.getRepeatType() : null,
                                    rideSchedule != null ? rideSchedule.getScheduledDate() : null);
                            repeatButtonsContainer.setVisibility(View.VISIBLE);
                        }

                        if (rideSchedule.getScheduledDate() != null) {
                            // A time kept from an earlier initialization, as on a tab switch, is
                            // selected again.
                            schedulePicker.selectTime(rideSchedule.getScheduledDate().getTime());
                        }
                        //set initial value for ride schedule
                        onScheduleChanged(schedulePicker.getRideSchedule());

                        if (schedulerReady != null) {
                            // schedulerReady is told true only here, after the picker has finished
                            // initializing.
                            schedulerReady.onResult(true);
                        }

                        // Logged after the callback, once rideSchedule and all three pickers hold
                        // their initial values.
                        logger.debug("Prescheduling: scheduler is ready");

                    });

                    //set new values for scheduler
                    ArrayList<Date> days = new ArrayList<>();

                    // a fake date is added first and shown as "now"
                    if (canBlockScroll || CollectionUtils.isCollectionEmpty(openingDates)) {
                        // 1 ms after the epoch
                        days.add(new Date(1));
                    }

                    // Timestamps are seconds, so a timestamp of 90 becomes Date(90000). The
                    // converted dates follow the optional "now" entry at index 0.
                    days.addAll(openingDates);
                    schedulePicker.setTimeSlots(days, response.getTimeslotDurationSec(),
                            response.getTimeslotFormatType(), getMedianOffsetMs(response));
                    // The listener is set after the slots, so the picker's ride schedule is first
                    // passed on by the explicit onScheduleChanged call in the initialization
                    // listener.
                    schedulePicker.setScheduleListener(this);

                    if (rideSchedule.getRepeatType() != null) {
                        // A repeat type kept from a reused rideSchedule is re-applied to the
                        // schedule picker.
                        schedulePicker.setRecurringType(rideSchedule.getRepeatType());
                    }

                }, throwable -> {
                    // On a conversion error the picker never finishes initializing, so
                    // schedulerReady receives only false.
                    logger.debug("Prescheduling: error while init. scheduler.", throwable);
                    if (schedulerReady != null) {
                        schedulerReady.onResult(false);
                    }
                });

        // Sent immediately, while the timestamp conversion may still be running.
        sendTimetableEvent();
    }

    /**
     * Return offset of median time slot id {@link TimeslotFormatType#MEDIAN}
     *
     * @param slotsResponse slot response to extract offset
     * @return offset in milliseconds
     */
    private long getMedianOffsetMs(@NonNull PrescheduledSlotsResponse slotsResponse) {
        // For MEDIAN slots the offset is half the slot duration in milliseconds, so a duration of
        // 900 seconds gives 450 * 1000 = 450000. Integer division drops an odd second: 901 also
        // gives 450000. Any other format type gives 0.
        return TimeslotFormatType.MEDIAN.equals(slotsResponse.getTimeslotFormatType()) ? slotsResponse.getTimeslotDurationSec().longValue() / 2L * 1000L : 0L;
    }

    /**
     * Section ids used by showSection, onClick and SectionListener; displayedSection starts at
     * SUMMARY.
     */
    private static final class Sections {
        public static final int SUMMARY = 0;
        public static final int REPEAT_SCHEDULE = 1;
        public static final int REPEAT_END_SCHEDULE = 2;
    }
}
