/*
 * Lets a rider pick a pickup time for a prescheduled ride, with an optional repeat pattern and end
 * date, or change the time of an existing ride. onCreate reads the intent extras and requests the
 * available timeslots. The response fills the picker, and once the picker reports that it has
 * finished initialising, the selection is restored from the extras and the labels are refreshed.
 * Every picker change, repeat choice or end date flows through updatePickupLabel, which keeps
 * recurringType, endDate and the visible texts in step. A new schedule is returned to the caller
 * as a result extra, while an edit is first sent to the server and the server's answer is
 * returned.
 */
package via.rider.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.RiderConstants;
import via.rider.analytics.EventTracker;
import via.rider.events.navigation.PrescheduleImpressionEvent;
import via.rider.callbacks.RepeatCallbacks;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.dialog.ConfirmDialog;
import via.rider.dialog.EndingDateDialog;
import via.rider.dialog.PreScheduleConfirmationDialog;
import via.rider.dialog.RepeatDialog;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.ride.ConfirmationType;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledRideDetails;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledRide;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledSeries;
import via.rider.frontend.entity.ride.prescheduled.RepeatOption;
import via.rider.frontend.entity.ride.prescheduled.RepeatType;
import via.rider.frontend.entity.ride.prescheduled.TimeslotFormatType;
import via.rider.frontend.error.APIError;
import via.rider.frontend.request.EditPrescheduledRecurringRideRequest;
import via.rider.frontend.request.PrescheduledTimeslotsRequest;
import via.rider.frontend.response.PrescheduledBookResponse;
import via.rider.frontend.response.PrescheduledSlotsResponse;
import via.rider.managers.TimeslotsCache;
import via.rider.util.Analytics;
import via.rider.util.DateFormatter;
import via.rider.util.Logger;
import via.rider.util.NetworkUtils;
import via.rider.util.Optional;

import viavan.rider.R;

public class SchedulePickerActivity extends BaseToolbarActivity implements View.OnClickListener, RepeatCallbacks.SeriesTypeListener, EndingDateDialog.EndingDateListener {

    static final Logger LOG = Logger.forClass(SchedulePickerActivity.class);

    /**
     * Starts as a one-time ride. It is overwritten from the schedule extra in onCreate and by
     * onSeriesTypeSelected, and updatePickupLabel resets it to OT whenever the schedule is null or
     * one-time.
     */
    private RepeatType recurringType = RepeatType.OT;

    /**
     * A non-null value puts the screen in edit mode. It is read once from the intent in onCreate.
     */
    private PrescheduledRide rideToEdit;
    private RideSchedulePicker schedulePicker;
    /**
     * Recurrence end for repeating rides. It stays null until it is set from the schedule extra,
     * from the ending-date dialog, or by the picker-initialised callback, which falls back to the
     * last available timeslot.
     */
    @Nullable private Date endDate;
    /**
     * Set to the chosen type's name only when the repeat dialog is open at the moment a type is
     * selected. It is reset to "none" at the end of picker initialisation.
     */
    String selectedSeriesType;

    private LinearLayout smsInfoBox;
    private CustomTextView pickupInfoText;
    private CustomButton setTimeButton;
    private LinearLayout repeatButtonLayout;
    private RelativeLayout repeatButtonContainer;

    private RepeatDialog repeatDialog;
    private EndingDateDialog endingDateDialog;
    private LinearLayout endingInfoLayout;

    private ImageView repeatLogo;
    private CustomTextView repeatBtnText;
    private CustomTextView endingInfoText;
    /**
     * Kept only when the timeslot response had slots. updatePickupLabel reads its sub-header for
     * start-time format schedules, so until it is set that branch is skipped.
     */
    private PrescheduledSlotsResponse prescheduledTimeslots;
    private List<RepeatOption> seriesTypes;
    private PrescheduledSeries seriesToEdit;
    private CustomTextView headerText;
    private CustomTextView subHeaderText;
    private RelativeLayout progressLayout;
    private RelativeLayout schedulerView;
    private ImageView calendarIcon;
    private CustomTextView screenTitle;
    private ScrollView scrollView;
    /**
     * Optional method string from the intent, passed unchanged to the timeslot request.
     */
    private String timeslotMethod;

    /**
     * Returns the destination of the series being edited. The result is null when no series was
     * passed or any object along the chain is missing, and the timeslot request receives it as is.
     */
    private CoordinatePair getDestinationLatLng() {
        CoordinatePair result = null;
        if (seriesToEdit != null && seriesToEdit.getPrescheduledRecurringSeriesDetails() != null && seriesToEdit.getPrescheduledRecurringSeriesDetails().getDestination() != null)
            result = seriesToEdit.getPrescheduledRecurringSeriesDetails().getDestination().getLatLng();
        return result;
    }

    /**
     * Follows the same null rules as getDestinationLatLng, but for the series origin.
     */
    private CoordinatePair getOriginLatLng() {
        CoordinatePair result = null;
        if (seriesToEdit != null && seriesToEdit.getPrescheduledRecurringSeriesDetails() != null && seriesToEdit.getPrescheduledRecurringSeriesDetails().getOrigin() != null)
            result = seriesToEdit.getPrescheduledRecurringSeriesDetails().getOrigin().getLatLng();
        return result;
    }

    /**
     * Chooses the initial picker selection from the intent. A schedule extra with a start time
     * above zero wins and also restores its repeat type; otherwise a positive default time is
     * used. Only when neither extra is present is the picker set to 1, the same placeholder value
     * that onCreate puts first in the timeslot list. Example: a schedule extra with a null start
     * date and no default-time extra selects nothing here.
     */
    private void applyScheduleExtras() {
        if (schedulePicker != null) {
            if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")) {
                RideSchedule rideSchedule = (RideSchedule) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE");
                if (rideSchedule != null && rideSchedule.getStartDate() != null && rideSchedule.getStartDate().getTime() > 0) {
                    schedulePicker.setRecurringType(rideSchedule.getRepeatType());
                    schedulePicker.setSelectedTime(rideSchedule.getStartDate().getTime());
                    return;
                }
            }
            if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME")) {
                long timeMillis = getIntent().getLongExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME", 0);
                if (timeMillis > 0) {
                    schedulePicker.setSelectedTime(timeMillis);
                }
            }
            if (!(getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE") || getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME"))) {
                schedulePicker.setSelectedTime(1);
            }
        }
    }

    private void showRepeatDialog() {
        // Skips when a repeat dialog is already showing, so repeated taps do not stack dialogs. A
        // fresh dialog is built each time with the picker's current date and the series types from
        // the timeslot response.
        if (repeatDialog == null || !repeatDialog.isShowing()) {
            Analytics.logEvent("repeat_this_journey_click");
            repeatDialog = new RepeatDialog(this, this, null, schedulePicker.getDate(), seriesTypes);
            repeatDialog.show();
        }
    }

    private void showEndingDateDialog() {
        // Uses the same guard as showRepeatDialog. The dialog gets the picker's days and the
        // current endDate as its starting value.
        if (endingDateDialog == null || !endingDateDialog.isShowing()) {
            endingDateDialog = new EndingDateDialog(this, schedulePicker.getDays(), endDate, this);
            endingDateDialog.show();
        }
    }

    /**
     * For the median format the offset is half a slot in milliseconds; for example, a 1800 s slot
     * gives 900 * 1000 = 900000 ms. Any other format gives 0.
     */
    private long getMedianOffsetMillis(PrescheduledSlotsResponse response) {
        if (TimeslotFormatType.MEDIAN.equals(response.getTimeslotFormatType()))
            return (response.getTimeslotDurationSec() / 2) * 1000L;
        else
            return 0;
    }

    @Override
    public void finish() {
        // Releases the picker before the activity finishes. The set-time, edit-result and
        // error-dialog paths in this class all end here.
        if (schedulePicker != null) {
            schedulePicker.release();
        }
        super.finish();
    }

    @Override
    protected int getAppsFlyerId() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.scheduler_picker_activity;
    }

    @Override
    public int getToolbarRes() {
        return R.id.toolbar;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A new ride returns the picker's schedule to the caller. An edit builds a changed
            // copy of the ride and either sends it straight away for this ride only (editSeries
            // false) or first asks through confirmEditAllInSeries.
            case R.id.btnSetPickupTime:
                if (rideToEdit == null) {
                    finishWithSchedule(schedulePicker.getRideSchedule());
                } else {
                    // ask about editing the whole series unless editing is blocked or the series holds a single ride
                    if (featureToggleRepository.isBlockEditRecurringRides() || (seriesToEdit != null && (seriesToEdit.getPrescheduledRecurringSeriesDetails().isSingleRide() || seriesToEdit.getRidesNumber() == 1)))
                        sendEditRequest(rideToEdit, buildEditedRide(rideToEdit), false);
                    else
                        confirmEditAllInSeries(rideToEdit, buildEditedRide(rideToEdit));
                }
                break;
            case R.id.ivGoToReferFriends:
                openSpreadTheLove();
                break;
            case R.id.llRepeatBtn:
                showRepeatDialog();
                break;
            case R.id.llScheduleEndingInfo:
                showEndingDateDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A ride to edit switches titles and button text to edit mode, hides the repeat button and
        // calls setShowNow(false) on the picker.
        if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT"))
            rideToEdit = (PrescheduledRide) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT");

        if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")) {
            RideSchedule rideSchedule = (RideSchedule) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE");
            // The recurrence end is carried over only for repeating types. A one-time schedule
            // leaves endDate null, so the picker callback can default it later.
            recurringType = rideSchedule.getRepeatType();
            if (rideSchedule.getRecurrenceEnd() != null && recurringType != null && !recurringType.equals(RepeatType.OT))
                endDate = rideSchedule.getRecurrenceEnd();
        }

        if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT"))
            seriesToEdit = (PrescheduledSeries) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT");

        if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD"))
            timeslotMethod = getIntent().getStringExtra("via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD");

        screenTitle = toolbar.findViewById(R.id.tvScreenTitle);
        screenTitle.setText(rideToEdit == null ? R.string.scheduler_header : R.string.scheduler_edit_header);

        repeatButtonContainer = findViewById(R.id.rlRepeatButton);
        repeatButtonContainer.setVisibility(rideToEdit == null ? View.VISIBLE : View.GONE);

        EventTracker.track(new PrescheduleImpressionEvent(this,
                getIntent().getStringExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN"), null));

        schedulerView = findViewById(R.id.rlSchedulerView);
        progressLayout = findViewById(R.id.progress_layout);

        endingInfoText = findViewById(R.id.tvScheduleEndInfo);

        endingInfoLayout = findViewById(R.id.llScheduleEndingInfo);
        endingInfoLayout.setOnClickListener(this);

        repeatButtonLayout = findViewById(R.id.llRepeatBtn);
        repeatButtonLayout.setOnClickListener(this);
        repeatLogo = findViewById(R.id.ivRepeatLogo);
        repeatBtnText = findViewById(R.id.tvRepeatBtnText);

        setTimeButton = findViewById(R.id.btnSetPickupTime);
        setTimeButton.setText(rideToEdit == null ? R.string.scheduler_set_time_btn : R.string.scheduler_update_time_btn);
        setTimeButton.setOnClickListener(this);

        pickupInfoText = findViewById(R.id.tvPuckupDateInfo);
        schedulePicker = findViewById(R.id.tpSchedulePicker);
        schedulePicker.setShowNow(rideToEdit == null);

        // recurringType may be null if the schedule extra carried none, so the picker falls back
        // to OT here.
        schedulePicker.setRecurringType(recurringType == null ? RepeatType.OT : recurringType);
        headerText = findViewById(R.id.tvSchedulerHeader);
        subHeaderText = findViewById(R.id.tvSchedulerSubHeader);

        // The scheduler stays hidden behind the progress layout until either the
        // picker-initialised callback or the error handler clears loading.
        setLoading(true);
        PrescheduledTimeslotsRequest request = new PrescheduledTimeslotsRequest(getCredentials(), getCityId(), getGeocoder(), getOriginLatLng(), getDestinationLatLng(), timeslotMethod,
                response -> {
                    LOG.debug("Got PrescheduledTimeslotsResponse: " + response);

                    // Every response is cached, even one with no slots, before anything else is
                    // done with it.
                    TimeslotsCache.getInstance().store(response);

                    // Nothing below runs for a null or empty slot list.
                    if (response.getTimeslotOpeningTs() != null && !response.getTimeslotOpeningTs().isEmpty()) {
                        List<Date> timeslots = new ArrayList<>();
                        // When creating a new ride, a placeholder Date(1) is put ahead of the real
                        // slots. applyScheduleExtras selects this same value when no time was
                        // passed in.
                        if (rideToEdit == null) {
                            Date fakeDate = new Date(1);
                            timeslots.add(fakeDate);
                        }
                        for (Long timeLong : response.getTimeslotOpeningTs()) {
                            // Server timestamps are in seconds, and multiplying by 1000 gives the
                            // millisecond value that Date expects; for example, 60 becomes 60000.
                            Date dateFromTimestamp = new Date(timeLong * 1000);
                            timeslots.add(dateFromTimestamp);
                        }
                        prescheduledTimeslots = response;

                        if (!TextUtils.isEmpty(response.getPrescheduledSelectorCallToAction())) {
                            headerText.setText(response.getPrescheduledSelectorCallToAction());
                        }

                        if (!TextUtils.isEmpty(response.getPrescheduledSelectorHeader())) {
                            subHeaderText.setText(response.getPrescheduledSelectorHeader());
                        }

                        if (!TextUtils.isEmpty(response.getPrescheduledSelectionButtonText())) {
                            setTimeButton.setText(response.getPrescheduledSelectionButtonText());
                        }

                        // The listener is registered before initTimeslots, so it is in place when
                        // the picker finishes generating slots. Only after that are the last slot,
                        // the selection and the labels available.
                        schedulePicker.setPickerInitializationFinishedListener(() -> {
                            // set end date after timeslots are generated
                            if (endDate == null) endDate = schedulePicker.getLastAvailableTimeSlot();

                            // A date passed in from the journeys screen is used only if some slot,
                            // the placeholder included, falls on the same day. Otherwise the usual
                            // extras are applied.
                            if (getIntent().hasExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_SELECTED_DATE")) {
                                Date selectedDate = (Date) getIntent().getSerializableExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_SELECTED_DATE");
                                if (containsSameDay(timeslots, selectedDate)) {
                                    schedulePicker.setSelectedTime(selectedDate.getTime());
                                } else {
                                    applyScheduleExtras();
                                }
                            } else {
                                applyScheduleExtras();
                            }
                            // force pickup info text update
                            updatePickupLabel(schedulePicker.getRideSchedule());

                            // Each option whose type equals the current recurringType is applied
                            // through onSeriesTypeSelected, which updates the button and the
                            // label. With no options, both repeat containers are hidden; with
                            // options, the button shows only when not editing.
                            seriesTypes = response.getSeriesTypes();
                            if (seriesTypes != null && !seriesTypes.isEmpty()) {
                                if (recurringType != null) {
                                    for (RepeatOption rot : seriesTypes) {
                                        if (recurringType.equals(rot.getType())) {
                                            onSeriesTypeSelected(rot);
                                        }
                                    }
                                }
                                repeatButtonLayout.setVisibility(rideToEdit == null ? View.VISIBLE : View.GONE);
                            } else {
                                repeatButtonContainer.setVisibility(View.GONE);
                                repeatButtonLayout.setVisibility(View.GONE);
                            }
                            // The reset comes after the loop above, so a restored type does not
                            // count as a dialog selection. Loading ends only now, once the picker
                            // is fully set up.
                            selectedSeriesType = "none";
                            setLoading(false);
                        });

                        schedulePicker.initTimeslots(timeslots, response.getTimeslotDurationSec(),
                                response.getTimeslotFormatType(), getMedianOffsetMillis(response));
                    }
                },
                error -> {
                    LOG.debug("Got PrescheduledTimeslots error: " + error.getMessage());
                    setLoading(false);

                    // Rethrowing lets the catch bind the error as APIError for showErrorDialog.
                    // Closing that dialog cancels the result and finishes, because the screen has
                    // no timeslots to show.
                    try {
                        throw error;
                    } catch (APIError e) {
                        showErrorDialog(e, (dialog, which) -> {
                            setResult(RESULT_CANCELED);
                            finish();
                        });
                    }
                });
        request.send();
        // Every later picker change refreshes the labels through updatePickupLabel.
        schedulePicker.setScheduleListener(schedule -> {
            LOG.debug("Schedule time changed: " + schedule);
            updatePickupLabel(schedule);
        });

        smsInfoBox = findViewById(R.id.llSchedulerSmsInfoBox);
        calendarIcon = findViewById(R.id.ivCalendar);

        scrollView = findViewById(R.id.svScheduler);
    }

    /**
     * Returns a new schedule to the caller. A null schedule still finishes with RESULT_OK, but
     * without the schedule extra. The repeat type comes from recurringType, and the recurrence end
     * is the selected day for one-time rides or endDate for repeating ones.
     */
    private void finishWithSchedule(@Nullable RideSchedule rideSchedule) {
        Intent returnIntent = new Intent();
        if (rideSchedule != null) {
            Analytics.logEventWithAttributes("set_prescheduled_ride", MParticle.EventType.Other, new SetRideEventParams(this, rideSchedule));

            updatePickupLabel(rideSchedule);

            rideSchedule.setRepeatType(recurringType);
            rideSchedule.setRecurrenceEnd(recurringType.equals(RepeatType.OT) ? schedulePicker.getSelectedDay() : endDate);

            returnIntent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", rideSchedule);
        }
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Keeps the repeat button, the SMS info box, the pickup text and the ending info in step with
     * the schedule. A null schedule means nothing is selected: the box is hidden, the repeat
     * button is dimmed and disabled, and recurringType returns to OT.
     */
    private void updatePickupLabel(@Nullable RideSchedule schedule) {
        // Scrolls to the bottom only when the box is hidden and a schedule exists, that is, just
        // before the box appears. The scroll is posted 400 ms later, so it runs after the
        // visibility change below.
        if (this.smsInfoBox.getVisibility() == View.GONE) {
            if (schedule != null) {
                Handler handler = new Handler();
                Runnable scrollDown = () -> scrollView.fullScroll(View.FOCUS_DOWN);
                handler.postDelayed(scrollDown, 400);
            }
        }
        repeatButtonLayout.setEnabled(schedule != null);
        repeatButtonLayout.setAlpha(schedule != null ? RiderConstants.unitScale : RiderConstants.halfScale);
        this.smsInfoBox.setVisibility(schedule == null ? View.GONE : View.VISIBLE);

        // The server's sub-header replaces the generated text only for start-time format
        // schedules, and only when the last timeslot response supplied one.
        if (schedule != null && TimeslotFormatType.START_TIME.equals(schedule.getTimeslotFormatType()) &&
                prescheduledTimeslots != null && !TextUtils.isEmpty(prescheduledTimeslots.getPrescheduledSelectorSubHeader())) {
            pickupInfoText.setText(prescheduledTimeslots.getPrescheduledSelectorSubHeader());
        } else if (schedule == null) {
            pickupInfoText.setText(getString(R.string.scheduler_time_today_now, DateFormatter.formatDate(new Date())));
            repeatLogo.setImageResource(R.drawable.repeat_schedule_image_selector);
            repeatBtnText.setText(R.string.scheduler_repeat_btn_text);
        } else {
            // The exact-time wording is used when the schedule has a start and either no end or an
            // end equal to the start; otherwise the display range is shown. Example: a one-time
            // schedule today with a null end picks the today-with-time text.
            boolean isEditScreen = schedule.getStartDate() != null &&
                    (schedule.getEndDate() == null || schedule.getStartDate().getTime() == schedule.getEndDate().getTime());
            // A null repeat type is treated as one-time. Types other than OT, W and D leave the
            // pickup text unchanged.
            if (schedule.getRepeatType() == null || schedule.getRepeatType().equals(RepeatType.OT)) {
                if (DateUtils.isToday(schedule.getStartDate().getTime())) {
                    if (isEditScreen) {
                        pickupInfoText.setText(getString(R.string.scheduler_edit_ride_pickup_today_time_info,
                                DateFormatter.formatDate(new Date()), DateFormatter.formatTime(schedule.getStartDate())));
                    } else {
                        pickupInfoText.setText(getString(R.string.scheduler_time_today_between,
                                DateFormatter.formatDate(new Date()), schedule.getDisplayDate()));
                    }
                } else {
                    if (isEditScreen) {
                        pickupInfoText.setText(getString(R.string.scheduler_edit_ride_pickup_date_time_info,
                                DateFormatter.formatFullDate(schedule.getStartDate()),
                                DateFormatter.formatTime(schedule.getStartDate())));
                    } else {
                        pickupInfoText.setText(getString(R.string.scheduler_single_ride_pickup_date_info,
                                DateFormatter.formatFullDate(schedule.getStartDate()), schedule.getDisplayDate()));
                    }
                }
            } else if (schedule.getRepeatType().equals(RepeatType.W)) {
                if (isEditScreen) {
                    pickupInfoText.setText(getString(R.string.scheduler_edit_ride_pickup_weekly_time_info,
                            DateFormatter.formatWeekday(schedule.getStartDate()),
                            DateFormatter.formatTime(schedule.getStartDate())));
                } else {
                    pickupInfoText.setText(getString(R.string.scheduler_weekly_ride_pickup_date_info,
                            DateFormatter.formatWeekday(schedule.getStartDate()), schedule.getDisplayDate()));
                }
            } else if (schedule.getRepeatType().equals(RepeatType.D)) {
                if (isEditScreen) {
                    pickupInfoText.setText(getString(R.string.scheduler_daily_ride_pickup_daily_info, DateFormatter.formatTime(schedule.getStartDate())));
                } else {
                    pickupInfoText.setText(getString(R.string.scheduler_daily_ride_pickup_date_info, schedule.getDisplayDate()));
                }
            }
        }

        // One-time or empty schedules hide the ending info and push OT back into the picker.
        // Repeating ones show endDate formatted as an end date.
        if (schedule == null || schedule.getRepeatType().equals(RepeatType.OT)) {
            recurringType = RepeatType.OT;
            schedulePicker.setRecurringType(recurringType);
            endingInfoLayout.setVisibility(View.GONE);
        } else {
            endingInfoText.setText(getString(R.string.scheduler_ending_date_info, DateFormatter.formatEndDate(endDate)));
            endingInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The progress layout and the scheduler view are always shown one at a time.
     */
    private void setLoading(boolean isLoading) {
        progressLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        this.schedulerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    /**
     * A RESERVED confirmation logs the confirmation impression, and any other type logs the
     * reservation one. Origin is always edit_ride, while each timestamp and the series id are
     * added only when present.
     */
    private void logConfirmationImpression(PrescheduledBookResponse response) {
        String analyticsEvent = ConfirmationType.RESERVED.equals(response.getConfirmationType()) ?
                "prescheduled_ride_confirmation_impression" : "prescheduled_ride_reservation_impression";

        Map<String, String> attributes = new HashMap<>();
        attributes.put("origin", "edit_ride");
        if (response.getPickupStartTimestamp() != null)
            attributes.put("pickup_start_time", String.valueOf(response.getPickupStartTimestamp()));
        if (response.getPickupEndTimestamp() != null)
            attributes.put("pickup_end_time", String.valueOf(response.getPickupEndTimestamp()));
        if (response.getDropoffStartTimestamp() != null)
            attributes.put("dropoff_start_time", String.valueOf(response.getDropoffStartTimestamp()));
        if (response.getDropoffEndTimestamp() != null)
            attributes.put("dropoff_end_time", String.valueOf(response.getDropoffEndTimestamp()));
        if (response.getPrescheduledRecurringSeries() != null)
            attributes.put("preschedule_request_id", String.valueOf(response.getPrescheduledRecurringSeries().getId()));

        Analytics.logEventWithAttributes(analyticsEvent, MParticle.EventType.Other, attributes);
    }

    /**
     * Linear scan that returns false for an empty list. The day comparison is left to
     * DateFormatter.isSameDay.
     */
    private boolean containsSameDay(List<Date> dates, Date date) {
        for (Date it : dates) {
            if (DateFormatter.isSameDay(it, date))
                return true;
        }
        return false;
    }

    /**
     * EditSeriesConfirmListener receives this activity together with the original and the edited
     * ride. The dialog itself only shows the question and the two explanations.
     */
    private void confirmEditAllInSeries(@NonNull PrescheduledRide ride, @NonNull PrescheduledRide editedRide) {
        new ConfirmDialog(this, new EditSeriesConfirmListener(this, ride, editedRide),
                getString(R.string.scheduler_edit_all_in_series_msg),
                getString(R.string.scheduler_edit_all_in_series_yes_explanation),
                getString(R.string.scheduler_edit_all_in_series_no_explanation),
                R.drawable.ic_scheduler_repeat_enabled).show();
    }

    @Override
    public void onSeriesTypeSelected(RepeatOption repeatOption) {
        if (repeatDialog != null && repeatDialog.isShowing() && !this.isFinishing()) {
            repeatDialog.close();
            selectedSeriesType = repeatOption.getType().name();
        }
        if (repeatOption.getType().equals(RepeatType.OT)) {
            repeatLogo.setImageResource(R.drawable.repeat_schedule_image_selector);
            repeatBtnText.setText(R.string.scheduler_repeat_btn_text);
        } else {
            repeatLogo.setImageResource(R.drawable.ic_pu_clock);
            repeatBtnText.setText(repeatOption.getTitle());
        }
        schedulePicker.setRecurringType(repeatOption.getType());
        recurringType = repeatOption.getType();
        updatePickupLabel(schedulePicker.getRideSchedule());
    }

    /**
     * Returns the same ride object when the picker has no schedule. Otherwise it builds a new ride
     * with the same id and series id, the original timeslot method, and the picker's start and end
     * converted from milliseconds to seconds; for example, 60000 ms becomes 60.
     */
    private PrescheduledRide buildEditedRide(PrescheduledRide ride) {
        PrescheduledRide editedRide = ride;

        RideSchedule rideSchedule = schedulePicker.getRideSchedule();
        if (rideSchedule != null) {
            long startDate = rideSchedule.getStartDate().getTime() / 1000;
            long endDate = rideSchedule.getEndDate().getTime() / 1000;

            PrescheduledRideDetails editedDetails = new PrescheduledRideDetails(startDate, endDate,
                    ride.getPrescheduledRecurringSeriesRideDetails().getTimeslotMethod());
            editedRide = new PrescheduledRide(ride.getId(), editedDetails, ride.getSeriesId());
        }

        return editedRide;
    }

    /**
     * Returns silently, without showing loading or any message, when offline or when no
     * credentials are stored. The edit is logged both on success and on error, and the error case
     * also records the error's class name.
     */
    void sendEditRequest(PrescheduledRide ride, PrescheduledRide editedRide, boolean editSeries) {
        Optional<Credentials> credentials = credentialsRepository.getCredentials();
        if (!NetworkUtils.isNetworkConnected(this) || !credentials.isPresent()) {
            return;
        }
        setLoading(true);

        EditPrescheduledRecurringRideRequest request = new EditPrescheduledRecurringRideRequest(credentials.get(), getCityId(),
                editedRide, editSeries, getGeocoder(),
                (PrescheduledBookResponse response) -> {
                    LOG.debug("EditPrescheduledRecurringRideRequest: response = " + response);
                    logEditEvent(ride.getPrescheduledRecurringSeriesRideDetails(), editedRide.getPrescheduledRecurringSeriesRideDetails(), null);

                    setLoading(false);
                    // A null response only clears loading and leaves the screen open.
                    if (response != null) {
                        if (TextUtils.isEmpty(response.getTitle())) { // show confirmation only if a title is present
                            finishWithEditResult(response);
                        } else {
                            Dialog dialog = new PreScheduleConfirmationDialog(SchedulePickerActivity.this, response);
                            // The result is returned only once the confirmation dialog is
                            // dismissed, so the rider sees it first.
                            dialog.setOnDismissListener((DialogInterface dialogInterface) -> finishWithEditResult(response));
                            dialog.show();
                            logConfirmationImpression(response);
                        }
                    }
                },
                error -> {
                    LOG.debug("EditPrescheduledRecurringRideRequest: error = " + error);
                    logEditEvent(ride.getPrescheduledRecurringSeriesRideDetails(), editedRide.getPrescheduledRecurringSeriesRideDetails(), error.getClass().getName());

                    setLoading(false);
                    // Unlike the timeslot error, this error dialog has no click handler, so the
                    // screen stays open after it is closed.
                    try {
                        throw error;
                    } catch (APIError e) {
                        showErrorDialog(e, null);
                    }
                });
        request.send();
    }

    /**
     * Returns the original ride together with the rides and the series from the server's answer.
     * The keys are those of the input extras plus EXTRA_EDITED_RIDE.
     */
    private void finishWithEditResult(PrescheduledBookResponse response) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT", rideToEdit);
        returnIntent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE", response.getPrescheduledRecurringSeriesRides());
        returnIntent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT", response.getPrescheduledRecurringSeries());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void logEditEvent(@NonNull PrescheduledRideDetails originalRide, @NonNull PrescheduledRideDetails editedRide, @NonNull String errorMessage) {
        Analytics.logEventWithAttributes("edit_prescheduled_ride", MParticle.EventType.Other,
                new EditRideEventParams(this, originalRide, editedRide, errorMessage));
    }

    @Override
    public void onEndDateSelected(Date date) {
        LOG.debug("End date selected: " + date);
        if (date != null) {
            endDate = schedulePicker.adjustEndDate(date);
            endingInfoText.setText(getString(R.string.scheduler_ending_date_info, DateFormatter.formatEndDate(date)));
        }
    }
}
