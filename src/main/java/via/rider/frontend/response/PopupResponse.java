/*
 * Jackson-mapped popup data: the @JsonCreator constructor binds show_method, popup_header and
 * popup_message to final fields and passes the uuid to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Holds the show method, popup header and popup message of a popup.
 */
public class PopupResponse extends ApiResponse {

    /**
     * All three fields are final strings, so a PopupResponse never changes after Jackson builds
     * it.
     */
    private final String showMethod;
    private final String popupHeader;
    private final String popupMessage;

    @JsonCreator
    public PopupResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("show_method") String showMethod,
            @JsonProperty("popup_header") String popupHeader,
            @JsonProperty("popup_message") String popupMessage) {
        super(uuid);
        this.showMethod = showMethod;
        this.popupHeader = popupHeader;
        this.popupMessage = popupMessage;
    }

    @JsonProperty("popup_header")
    public String getPopupHeader() {
        return popupHeader;
    }

    @JsonProperty("popup_message")
    public String getPopupMessage() {
        return popupMessage;
    }

    /**
     * Each getter annotation repeats its JSON key, so serialization writes the same names that
     * were read.
     */
    @JsonProperty("show_method")
    public String getShowMethod() {
        return showMethod;
    }
}
