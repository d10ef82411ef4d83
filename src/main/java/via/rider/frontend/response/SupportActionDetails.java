/*
 * Describes one support action: its header and sub-header texts, the action button title, the link
 * text leading to ride history, a summary of the ride, and the action tied to the button. Jackson
 * builds it in one step through the annotated constructor. Every field is final, so its references
 * do not change after parsing.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.support.ExecuteAction;
import via.rider.frontend.entity.support.RideSummary;

public class SupportActionDetails extends ApiResponse {

    private final String mHeader;
    private final String mSubHeader;
    private final String mActionButtonTitle;
    private final String mGoToRideHistoryLinkText;
    private final RideSummary mRideSummary;
    /**
     * Holds the ExecuteAction parsed from execute_action; it is null when the key is absent.
     */
    private final ExecuteAction mExecuteAction;

    /**
     * Each parameter binds one snake_case key, and a key missing from the JSON leaves its field
     * null under Jackson's default settings.
     */
    @JsonCreator
    public SupportActionDetails(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("header") String header,
            @JsonProperty("sub_header") String subHeader,
            @JsonProperty("action_button_title") String actionButtonTitle,
            @JsonProperty("go_to_ride_history_link_text") String goToRideHistoryLinkText,
            @JsonProperty("ride_summary") RideSummary rideSummary,
            @JsonProperty("execute_action") ExecuteAction executeAction) {
        super(uuid);
        mHeader = header;
        mSubHeader = subHeader;
        mActionButtonTitle = actionButtonTitle;
        mGoToRideHistoryLinkText = goToRideHistoryLinkText;
        mRideSummary = rideSummary;
        mExecuteAction = executeAction;
    }

    @JsonProperty("header")
    public String getHeader() {
        return mHeader;
    }

    @JsonProperty("sub_header")
    public String getSubHeader() {
        return mSubHeader;
    }

    @JsonProperty("action_button_title")
    public String getActionButtonTitle() {
        return mActionButtonTitle;
    }

    /**
     * The getter is bound to the same long key as the constructor, so writing the object back
     * keeps the key name unchanged.
     */
    @JsonProperty("go_to_ride_history_link_text")
    public String getGoToRideHistoryLinkText() {
        return mGoToRideHistoryLinkText;
    }

    /** The ride the action is about; null when it concerns no ride. */
    @JsonProperty("ride_summary")
    public RideSummary getRideSummary() {
        return mRideSummary;
    }

    @JsonProperty("execute_action")
    public ExecuteAction getExecuteAction() {
        return mExecuteAction;
    }
}
