/*
 * Wraps the city information object that the server sends under "city_info", together with the
 * uuid. Both arrive through the Jackson creator, and nothing is computed here.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.location.CityInfo;

public class CityResponse extends ApiResponse {

    private final CityInfo mCityInfo;

    @JsonCreator
    public CityResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("city_info") CityInfo cityInfo) {
        super(uuid);
        mCityInfo = cityInfo;
    }

    @JsonProperty("city_info")
    public CityInfo getCityInfo() {
        return mCityInfo;
    }
}
