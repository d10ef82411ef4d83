/*
 * Holds a driver's name and image link, read from JSON by the constructor.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DriverInfo implements Serializable {
    /**
     * No getter exposes the name, so this field annotation is what makes Jackson write it back
     * under the name key.
     */
    @JsonProperty("name")
    private String mName;
    private String mImageLink;

    @JsonCreator
    public DriverInfo(@JsonProperty("name") String name,
                      @JsonProperty("image_link") String imageLink) {
        mName = name;
        mImageLink = imageLink;
    }

    @JsonProperty("image_link")
    public String getImageLink() {
        return mImageLink;
    }
}
