/*
 * Carries a dialog title and the travel reasons listed under it, both read by Jackson through the
 * constructor; the uuid goes to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.ride.TravelReasonDetails;

public class TravelReasonsResponse extends ApiResponse {

    private final String mDialogTitle;
    /**
     * Bound to the travel_reasons key although the field and getter are called a details list; the
     * constructor and getter annotations must both keep that key.
     */
    private final List<TravelReasonDetails> mTravelReasonDetailsList;

    @JsonCreator
    public TravelReasonsResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("dialog_title") String dialogTitle,
            @JsonProperty("travel_reasons") List<TravelReasonDetails> travelReasonDetailsList) {
        super(uuid);
        mDialogTitle = dialogTitle;
        mTravelReasonDetailsList = travelReasonDetailsList;
    }

    @JsonProperty("travel_reasons")
    public List<TravelReasonDetails> getTravelReasonDetailsList() {
        return mTravelReasonDetailsList;
    }

    @JsonProperty("dialog_title")
    public String getDialogTitle() {
        return mDialogTitle;
    }
}
