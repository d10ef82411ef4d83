/*
 * Wraps the tip options and replaces absent JSON values with defaults at construction, so callers
 * get a non-null list and a plain int index. All fields are final and there are no setters.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/** The tips offered after a ride: the options, the one preselected (-1: none) and the currency. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TippingParams implements Serializable {
    private final List<TippingObject> mTippingObjects;
    private final int mChosenIndex;
    private final String mCurrency;

    @JsonCreator
    public TippingParams(@JsonProperty("tipping_objects") List<TippingObject> tippingObjects,
                         @JsonProperty("chosen_index") Integer chosenIndex,
                         @JsonProperty("currency") String currency) {
        // A missing or null tipping_objects becomes an empty list, so getTippingObjects never
        // returns null. Adding to that empty list throws UnsupportedOperationException.
        mTippingObjects = tippingObjects != null ? tippingObjects : Collections.emptyList();
        // The boxed parameter lets a missing index be told apart from 0: absent becomes -1, while
        // 0 picks the first option. The value is not checked against the list size.
        mChosenIndex = chosenIndex != null ? chosenIndex : -1;
        mCurrency = currency;
    }

    public List<TippingObject> getTippingObjects() {
        return mTippingObjects;
    }

    public int getChosenIndex() {
        return mChosenIndex;
    }

    public String getCurrency() {
        return mCurrency;
    }
}
