package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * Directions of a booked route.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DirectionsEntity implements Serializable {

}
