package via.rider.frontend.entity.proposal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * One price offered for a proposal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PriceOption implements Serializable {

}
