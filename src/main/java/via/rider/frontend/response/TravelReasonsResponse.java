package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TravelReasonsResponse extends ApiResponse {

    private final String mDialogTitle;

    @JsonCreator
    public TravelReasonsResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("dialog_title") String dialogTitle) {
        super(uuid);
        mDialogTitle = dialogTitle;
    }

    @JsonProperty("dialog_title")
    public String getDialogTitle() {
        return mDialogTitle;
    }
}
