/*
 * Holds the service area as a list of polygons read from polygon_list. Jackson builds it through
 * the constructor, and the uuid is handed to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import via.rider.frontend.entity.location.ServicePolygon;

public class ServiceAreaResponse extends ApiResponse {

    private final List<ServicePolygon> mPolygonList;

    @JsonCreator
    public ServiceAreaResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("polygon_list") List<ServicePolygon> polygonList) {
        super(uuid);
        mPolygonList = polygonList;
    }

    @JsonProperty("polygon_list")
    public List<ServicePolygon> getPolygonList() {
        // Returns the stored list object itself, so any change a caller makes to it shows in this
        // response.
        return mPolygonList;
    }
}
