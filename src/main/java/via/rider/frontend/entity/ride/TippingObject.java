/*
 * Describes a single tip choice with a title, a subtext and an amount, built by Jackson from keys
 * of the same names. TippingParams holds a list of these.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TippingObject implements Serializable {
    private String mTitle;
    private String mSubtext;
    /**
     * Both this field and the getter below name the same amount key. The boxed Integer lets a
     * missing amount stay null rather than become 0.
     */
    @JsonProperty("amount")
    private Integer mAmount;

    @JsonCreator
    public TippingObject(@JsonProperty("title") String title,
                         @JsonProperty("subtext") String subtext,
                         @JsonProperty("amount") Integer amount) {
        mTitle = title;
        mSubtext = subtext;
        mAmount = amount;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("subtext")
    public String getSubtext() {
        return mSubtext;
    }

    /** The tip in minor units (cents). */
    @JsonProperty("amount")
    public Integer getAmount() {
        return mAmount;
    }
}
