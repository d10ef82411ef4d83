/*
 * Result of running a support action: a dialog described by a title, a body, confirmation text, a
 * list of buttons and an icon, all read by Jackson through the constructor. Button is a nested
 * serializable holder for one button's text and is built the same way, so the "buttons" array
 * deserializes element by element into it. No field has a default value, so any missing key leaves
 * its field null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

import via.rider.frontend.entity.support.enums.icons.SupportIcon;

public class ExecuteSupportActionResponse extends ApiResponse {

    private final String mTitle;
    private final String mBody;
    private final String mConfirmationText;
    /**
     * Null when the reply has no "buttons" array; empty when the array is empty.
     */
    private final List<Button> mButtons;
    private final SupportIcon mSupportActionResponseIcon;

    @JsonCreator
    public ExecuteSupportActionResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("title") String title,
            @JsonProperty("body") String body,
            @JsonProperty("confirmation_text") String confirmationText,
            @JsonProperty("buttons") List<Button> buttons,
            @JsonProperty("support_action_response_icon") SupportIcon supportActionResponseIcon) {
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
    public List<Button> getButtons() {
        return mButtons;
    }

    @JsonProperty("support_action_response_icon")
    public SupportIcon getSupportActionResponseIcon() {
        return mSupportActionResponseIcon;
    }

    /** A button of the result dialog, by its text. */
    public static class Button implements java.io.Serializable {
        /**
         * The label from the button's "text" key; null when it is missing.
         */
        private final String mText;

        /**
         * Jackson calls this once for each element of the "buttons" array.
         */
        @JsonCreator
        public Button(@JsonProperty("text") String text) {
            mText = text;
        }

        @JsonProperty("text")
        public String getText() {
            return mText;
        }
    }
}
