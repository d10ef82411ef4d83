package via.rider.frontend.entity.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class WalkingPathRoute implements Serializable {
    private LatLng mOrigin;
    private LatLng mDestination;

    @JsonCreator
    public WalkingPathRoute(@JsonProperty("origin") LatLng origin,
                            @JsonProperty("destination") LatLng destination) {
        mOrigin = origin;
        mDestination = destination;
    }

    @JsonProperty("origin")
    public LatLng getOrigin() {
        return mOrigin;
    }

    @JsonProperty("destination")
    public LatLng getDestination() {
        return mDestination;
    }
}
