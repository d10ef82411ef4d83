package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * A ride option the rider picked.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RideOption implements Serializable {

}
