package via.rider.frontend.entity.proposal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * The price of a proposal split into its parts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceBreakdown implements Serializable {

}
