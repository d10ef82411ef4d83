/*
 * Binds the data for picking a prescheduled time slot. It holds the selector's header, sub-header,
 * call-to-action, action and button texts, how slots are formatted, the slot length in seconds,
 * the slots' opening timestamps and the repeat options. The Jackson constructor stores each key in
 * a final field, and each getter returns that field under the same key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import via.rider.frontend.entity.ride.prescheduled.RepeatOption;
import via.rider.frontend.entity.ride.prescheduled.TimeslotFormatType;

public class PrescheduledSlotsResponse extends ApiResponse {

    private final String mPrescheduledSelectorHeader;
    private final String mPrescheduledSelectorSubHeader;
    private final String mPrescheduledSelectorCallToAction;
    private final String mMPrescheduledSelectorAction;
    private final String mPrescheduledSelectionButtonText;
    private final TimeslotFormatType mTimeslotFormatType;
    /**
     * Boxed, so it is null when the key is absent, and unboxing it without a check throws
     * NullPointerException.
     */
    private final Long mTimeslotDurationSec;
    /**
     * One entry per slot opening, kept in the order received; nothing sorts it, removes duplicates
     * or checks it for null.
     */
    private final List<Long> mTimeslotOpeningTs;
    /**
     * The repeat choices for a series, as RepeatOption values in the order received; null if the
     * key is absent.
     */
    private final List<RepeatOption> mSeriesTypes;

    @JsonCreator
    public PrescheduledSlotsResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("prescheduled_selector_header") String prescheduledSelectorHeader,
            @JsonProperty("prescheduled_selector_sub_header") String prescheduledSelectorSubHeader,
            @JsonProperty("prescheduled_selector_call_to_action") String prescheduledSelectorCallToAction,
            @JsonProperty("prescheduled_selector_action") String prescheduledSelectorAction,
            @JsonProperty("prescheduled_selection_button_text") String prescheduledSelectionButtonText,
            @JsonProperty("timeslot_format_type") TimeslotFormatType timeslotFormatType,
            @JsonProperty("timeslot_duration_sec") Long timeslotDurationSec,
            @JsonProperty("timeslot_opening_ts") List<Long> timeslotOpeningTs,
            @JsonProperty("series_types") List<RepeatOption> seriesTypes) {
        super(uuid);
        mPrescheduledSelectorHeader = prescheduledSelectorHeader;
        mPrescheduledSelectorSubHeader = prescheduledSelectorSubHeader;
        mPrescheduledSelectorCallToAction = prescheduledSelectorCallToAction;
        mMPrescheduledSelectorAction = prescheduledSelectorAction;
        mPrescheduledSelectionButtonText = prescheduledSelectionButtonText;
        mTimeslotFormatType = timeslotFormatType;
        mTimeslotDurationSec = timeslotDurationSec;
        mTimeslotOpeningTs = timeslotOpeningTs;
        mSeriesTypes = seriesTypes;
    }

    @JsonProperty("prescheduled_selector_header")
    public String getPrescheduledSelectorHeader() {
        return mPrescheduledSelectorHeader;
    }

    @JsonProperty("prescheduled_selector_sub_header")
    public String getPrescheduledSelectorSubHeader() {
        return mPrescheduledSelectorSubHeader;
    }

    @JsonProperty("prescheduled_selector_call_to_action")
    public String getPrescheduledSelectorCallToAction() {
        return mPrescheduledSelectorCallToAction;
    }

    /**
     * The JSON key comes from this annotation, so renaming the getter or its field does not change
     * the key.
     */
    @JsonProperty("prescheduled_selector_action")
    public String getmPrescheduledSelectorAction() {
        return mMPrescheduledSelectorAction;
    }

    @JsonProperty("prescheduled_selection_button_text")
    public String getPrescheduledSelectionButtonText() {
        return mPrescheduledSelectionButtonText;
    }

    /**
     * An absent key gives null, which callers must handle before switching on the value, since a
     * switch on null throws NullPointerException.
     */
    @JsonProperty("timeslot_format_type")
    public TimeslotFormatType getTimeslotFormatType() {
        return mTimeslotFormatType;
    }

    @JsonProperty("timeslot_duration_sec")
    public Long getTimeslotDurationSec() {
        return mTimeslotDurationSec;
    }

    @JsonProperty("timeslot_opening_ts")
    public List<Long> getTimeslotOpeningTs() {
        return mTimeslotOpeningTs;
    }

    @JsonProperty("series_types")
    public List<RepeatOption> getSeriesTypes() {
        return mSeriesTypes;
    }
}
