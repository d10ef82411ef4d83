package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * Data of the current ride kept by the map screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RideData implements Serializable {

}
