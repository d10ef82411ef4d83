/*
 * Jackson-mapped response giving the passenger count options: a title, a confirmation button
 * title, a total passenger limit and a list of plus-one types. The @JsonCreator constructor binds
 * each snake_case JSON key to a parameter, the uuid goes to ApiResponse, and each getter repeats
 * its key so serialization uses the same names.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.model.passengers.PlusOneType;

/**
 * Passenger count options: titles, maximum passenger count and plus-one types.
 */

public class PassengerCountResponse extends ApiResponse {

    private String mConfirmationButtonTitle;
    private String mTitle;
    /**
     * A primitive, so an absent value can never reach callers as null.
     */
    private int mMaximumTotalPassengersCount;
    private List<PlusOneType> mPlusOneType;

    @JsonCreator
    public PassengerCountResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("confirmation_button_title") String confirmationButtonTitle,
            @JsonProperty("title") String title,
            @JsonProperty("maximum_total_passengers_count") int maximumTotalPassengersCount,
            @JsonProperty("plus_one_types") List<PlusOneType> plusOneType) {

        super(uuid);
        mConfirmationButtonTitle = confirmationButtonTitle;
        mTitle = title;
        mMaximumTotalPassengersCount = maximumTotalPassengersCount;
        mPlusOneType = plusOneType;
    }

    @JsonProperty("confirmation_button_title")
    public String getConfirmationButtonTitle() {
        return mConfirmationButtonTitle;
    }

    @JsonProperty("maximum_total_passengers_count")
    public int getMaximumTotalPassengersCount() {
        return mMaximumTotalPassengersCount;
    }

    @JsonProperty("plus_one_types")
    public List<PlusOneType> getPlusOneType() {
        // The getter name is singular but it returns the whole plus_one_types list, as stored, so
        // edits by a caller change this response.
        return mPlusOneType;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }
}
