/*
 * Stop model holding one RideLocation under "location"; Jackson builds it through the annotated
 * constructor and writes it back from the annotated private field.
 */
package via.rider.frontend.model.ride.stop;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.location.RideLocation;

/**
 * Unknown keys in incoming JSON are dropped instead of failing the parse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DropoffDetails implements Serializable {
    @JsonProperty("location")
    private RideLocation mLocation;

    @JsonCreator
    public DropoffDetails(@JsonProperty("location") RideLocation location) {
        mLocation = location;
    }
}
