/*
 * Jackson-mapped response holding the list of points of interest read from points_of_interest,
 * with the uuid passed to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import via.rider.frontend.entity.poi.PointOfInterest;

public class PointsOfInterestResponse extends ApiResponse {

    private List<PointOfInterest> mPointOfInterests;

    @JsonCreator
    public PointsOfInterestResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("points_of_interest") List<PointOfInterest> pointOfInterests) {
        super(uuid);
        this.mPointOfInterests = pointOfInterests;
    }

    @JsonProperty("points_of_interest")
    public List<PointOfInterest> getPointOfInterests() {
        // Returns the stored list itself, so changes made by the caller show up in this response.
        return mPointOfInterests;
    }
}
