package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

public class ExecuteSupportActionResponse extends ApiResponse {

    private final String mTitle;
    private final String mBody;
    private final String mConfirmationText;
    private final List<String> mButtons;
    private final String mSupportActionResponseIcon;

    @JsonCreator
    public ExecuteSupportActionResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("title") String title,
            @JsonProperty("body") String body,
            @JsonProperty("confirmation_text") String confirmationText,
            @JsonProperty("buttons") List<String> buttons,
            @JsonProperty("support_action_response_icon") String supportActionResponseIcon) {
        super(uuid);
        mTitle = title;
        mBody = body;
        mConfirmationText = confirmationText;
        mButtons = buttons;
        mSupportActionResponseIcon = supportActionResponseIcon;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("body")
    public String getBody() {
        return mBody;
    }

    @JsonProperty("confirmation_text")
    public String getConfirmationText() {
        return mConfirmationText;
    }

    @JsonProperty("buttons")
    public List<String> getButtons() {
        return mButtons;
    }

    @JsonProperty("support_action_response_icon")
    public String getSupportActionResponseIcon() {
        return mSupportActionResponseIcon;
    }
}
