package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class SupportActionDetails extends ApiResponse {

    private final String mHeader;
    private final String mSubHeader;
    private final String mActionButtonTitle;
    private final String mGoToRideHistoryLinkText;

    @JsonCreator
    public SupportActionDetails(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("header") String header,
            @JsonProperty("sub_header") String subHeader,
            @JsonProperty("action_button_title") String actionButtonTitle,
            @JsonProperty("go_to_ride_history_link_text") String goToRideHistoryLinkText) {
        super(uuid);
        mHeader = header;
        mSubHeader = subHeader;
        mActionButtonTitle = actionButtonTitle;
        mGoToRideHistoryLinkText = goToRideHistoryLinkText;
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

    @JsonProperty("go_to_ride_history_link_text")
    public String getGoToRideHistoryLinkText() {
        return mGoToRideHistoryLinkText;
    }
}
