package via.rider.frontend.entity.proposal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * A category of a price breakdown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceCategory implements Serializable {

}
