package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product implements Serializable {
    @JsonProperty("id")
    private String mId;
    @JsonProperty("name")
    private String mName;

    @JsonCreator
    public Product(@JsonProperty("id") String id,
                   @JsonProperty("name") String name) {
        mId = id;
        mName = name;
    }
}
