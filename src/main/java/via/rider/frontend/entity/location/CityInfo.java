/*
 * Describes a city by id, name and center point. It is read through the creator constructor and
 * written through annotated getters with matching snake_case keys.
 */
package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CityInfo implements Serializable {
    /**
     * The id is a boxed Long and the other fields are objects, so a missing key leaves null here.
     * The center is a CoordinatePair, so a missing lat or lng inside it becomes 0.0.
     */
    private Long mCityId;
    private String mCityName;
    private CoordinatePair mCityCenter;

    @JsonCreator
    public CityInfo(@JsonProperty("city_id") Long cityId,
                    @JsonProperty("city_name") String cityName,
                    @JsonProperty("city_center") CoordinatePair cityCenter) {
        mCityId = cityId;
        mCityName = cityName;
        mCityCenter = cityCenter;
    }

    @JsonProperty("city_id")
    public Long getCityId() {
        return mCityId;
    }

    @JsonProperty("city_name")
    public String getCityName() {
        return mCityName;
    }

    @JsonProperty("city_center")
    public CoordinatePair getCityCenter() {
        return mCityCenter;
    }
}
