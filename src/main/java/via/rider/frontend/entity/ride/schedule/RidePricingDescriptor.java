/*
 * Wraps a single pricing id string under pricing_id, nested inside RideSearchDescriptor. With no
 * getter, only Jackson reads and writes the id.
 */
package via.rider.frontend.entity.ride.schedule;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RidePricingDescriptor implements Serializable {
    @JsonProperty("pricing_id")
    private String mPricingId;

    @JsonCreator
    public RidePricingDescriptor(@JsonProperty("pricing_id") String pricingId) {
        mPricingId = pricingId;
    }
}
