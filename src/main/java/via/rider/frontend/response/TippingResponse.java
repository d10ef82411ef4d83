package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TippingResponse extends ApiResponse {

    private final String mTitle;
    private final String mCurrency;
    private final boolean mPreSelected;
    private final Integer mChosenIndex;

    @JsonCreator
    public TippingResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("title") String title,
            @JsonProperty("currency") String currency,
            @JsonProperty("pre_selected") boolean preSelected,
            @JsonProperty("chosen_index") Integer chosenIndex) {
        super(uuid);
        mTitle = title;
        mCurrency = currency;
        mPreSelected = preSelected;
        mChosenIndex = chosenIndex;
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
}
