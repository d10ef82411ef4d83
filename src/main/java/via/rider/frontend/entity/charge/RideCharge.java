/*
 * Holds one charge of a ride as a type string and an integer amount, mapped to JSON by Jackson.
 */
package via.rider.frontend.entity.charge;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RideCharge implements Serializable {
    @JsonProperty("type")
    private String mType;
    @JsonProperty("amount")
    private Integer mAmount;

    /**
     * The amount is a boxed Integer, so a missing amount key leaves it null rather than zero.
     */
    @JsonCreator
    public RideCharge(@JsonProperty("type") String type,
                      @JsonProperty("amount") Integer amount) {
        mType = type;
        mAmount = amount;
    }
}
