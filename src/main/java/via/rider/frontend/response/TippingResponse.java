/*
 * Describes a tip prompt: a title, a currency, a list of preset tip options, a separate manual
 * option, whether a choice is preselected and which index is chosen. Jackson fills all six fields
 * through the constructor, and none of them change afterwards.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import via.rider.frontend.entity.ride.TippingObject;

public class TippingResponse extends ApiResponse {

    private final String mTitle;
    private final String mCurrency;
    /**
     * This field is a primitive, so a missing pre_selected key reads as false under Jackson's
     * default settings.
     */
    private final boolean mPreSelected;
    /**
     * This field is boxed, so a missing or null chosen_index stays null instead of becoming 0,
     * which keeps "no index" apart from index 0.
     */
    private final Integer mChosenIndex;
    private final List<TippingObject> mTippingObjects;
    /**
     * Read from its own key and held apart from the preset list.
     */
    private final TippingObject mManualTippingObject;

    @JsonCreator
    public TippingResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("title") String title,
            @JsonProperty("currency") String currency,
            @JsonProperty("pre_selected") boolean preSelected,
            @JsonProperty("chosen_index") Integer chosenIndex,
            @JsonProperty("tipping_objects") List<TippingObject> tippingObjects,
            @JsonProperty("manual_tipping_object") TippingObject manualTippingObject) {
        super(uuid);
        mTitle = title;
        mCurrency = currency;
        mPreSelected = preSelected;
        mChosenIndex = chosenIndex;
        mTippingObjects = tippingObjects;
        mManualTippingObject = manualTippingObject;
    }

    @JsonProperty("title")
    public String getTitle() {
        return mTitle;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return mCurrency;
    }

    @JsonProperty("pre_selected")
    public boolean isPreSelected() {
        return mPreSelected;
    }

    @JsonProperty("chosen_index")
    public Integer getChosenIndex() {
        return mChosenIndex;
    }

    @JsonProperty("tipping_objects")
    public List<TippingObject> getTippingObjects() {
        return mTippingObjects;
    }

    @JsonProperty("manual_tipping_object")
    public TippingObject getManualTippingObject() {
        return mManualTippingObject;
    }
}
