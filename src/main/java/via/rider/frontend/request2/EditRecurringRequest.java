/*
 * Wraps a PrescheduledRide and an edit_series flag on top of the shared credentials, city and
 * client details. Jackson builds both through the annotated constructor, and the getters write
 * them back under ride and edit_series.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.prescheduled.PrescheduledRide;
import via.rider.frontend.model.address.AddressLookup;

public class EditRecurringRequest extends CityScopedRequest {

    /**
     * The whole ride object is held by reference, so its JSON shape is whatever PrescheduledRide
     * maps to.
     */
    private final PrescheduledRide mRide;
    /**
     * Primitive, so a missing edit_series key gives false.
     */
    private final boolean mEditSeries;

    @JsonCreator
    public EditRecurringRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("ride") PrescheduledRide ride,
            @JsonProperty("edit_series") boolean editSeries) {
        super(whosAsking, cityId, clientDetails);
        mRide = ride;
        mEditSeries = editSeries;
    }

    @JsonProperty("ride")
    public PrescheduledRide getRide() {
        return mRide;
    }

    @JsonProperty("edit_series")
    public boolean isEditSeries() {
        return mEditSeries;
    }
}
