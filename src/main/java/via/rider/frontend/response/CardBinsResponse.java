/*
 * Holds the list of card BIN strings the server sends under "cb_bins", plus the uuid.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;

public class CardBinsResponse extends ApiResponse {

    /**
     * Kept as the deserialized list itself; null if the key is missing.
     */
    private final List<String> mCBBins;

    @JsonCreator
    public CardBinsResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("cb_bins") List<String> cbBins) {
        super(uuid);
        mCBBins = cbBins;
    }

    @JsonProperty("cb_bins")
    public List<String> getCBBins() {
        return mCBBins;
    }
}
