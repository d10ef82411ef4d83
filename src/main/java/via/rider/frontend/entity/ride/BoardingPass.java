package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/** The pass the rider shows the driver when boarding; the heartbeat says whether it pops up. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BoardingPass implements Serializable {
    private final String mCode;
    private final Boolean mPopUpDisplay;

    @JsonCreator
    public BoardingPass(@JsonProperty("code") String code,
                        @JsonProperty("pop_up_display") Boolean popUpDisplay) {
        mCode = code;
        mPopUpDisplay = popUpDisplay;
    }

    @JsonProperty("code")
    public String getCode() {
        return mCode;
    }

    /** Whether the pass opens by itself; null when the server left it out. */
    @JsonProperty("pop_up_display")
    public Boolean popUpDisplay() {
        return mPopUpDisplay;
    }
}
