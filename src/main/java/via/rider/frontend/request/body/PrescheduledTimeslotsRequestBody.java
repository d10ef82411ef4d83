/*
 * City-scoped body that adds an origin, a destination and a date to the credentials, city and
 * client details of its base. Apart from the date it matches
 * PrescheduledTimeslotsMethodsRequestBody.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.request2.CityScopedRequest;

public class PrescheduledTimeslotsRequestBody extends CityScopedRequest {

    private final CoordinatePair mOrigin;
    private final CoordinatePair mDestination;
    /**
     * The date is a plain String that is passed through without parsing, so the JSON carries
     * whatever format the caller builds.
     */
    private final String mDate;

    @JsonCreator
    public PrescheduledTimeslotsRequestBody(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("origin") CoordinatePair origin,
            @JsonProperty("destination") CoordinatePair destination,
            @JsonProperty("date") String date) {
        super(whosAsking, cityId, clientDetails);
        mOrigin = origin;
        mDestination = destination;
        // No field is checked; null values are stored as given.
        mDate = date;
    }

    @JsonProperty("origin")
    public CoordinatePair getOrigin() {
        return mOrigin;
    }

    @JsonProperty("destination")
    public CoordinatePair getDestination() {
        return mDestination;
    }

    @JsonProperty("date")
    public String getDate() {
        return mDate;
    }
}
