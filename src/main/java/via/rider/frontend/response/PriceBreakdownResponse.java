/*
 * Binds a price-breakdown reply made of one PriceBreakdown, which holds a list of Items (each a
 * title and a value) and a total string. Jackson builds each Item through its constructor, then
 * the PriceBreakdown, then this response.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class PriceBreakdownResponse extends ApiResponse {

    private final PriceBreakdown mPriceBreakdown;

    @JsonCreator
    public PriceBreakdownResponse(@JsonProperty("uuid") String uuid,
                                  @JsonProperty("price_breakdown") PriceBreakdown priceBreakdown) {
        super(uuid);
        mPriceBreakdown = priceBreakdown;
    }

    @JsonProperty("price_breakdown")
    public PriceBreakdown getPriceBreakdown() {
        return mPriceBreakdown;
    }

    /** A ride's receipt: its priced items and the total, as formatted by the server. */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PriceBreakdown implements Serializable {
        /**
         * These getters carry no annotation, so Jackson writes them under the names items and
         * total, taken from the getter names, which match the constructor's keys. Renaming a
         * getter changes the key that is written.
         */
        private final List<Item> mItems;
        private final String mTotal;

        @JsonCreator
        public PriceBreakdown(@JsonProperty("items") List<Item> items, @JsonProperty("total") String total) {
            mItems = items;
            mTotal = total;
        }

        public List<Item> getItems() {
            return mItems;
        }

        public String getTotal() {
            return mTotal;
        }
    }

    /**
     * A single receipt line whose title and value are both strings; unknown JSON keys are skipped
     * rather than failing the parse.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Item implements Serializable {
        private final String mTitle;
        private final String mValue;

        @JsonCreator
        public Item(@JsonProperty("title") String title, @JsonProperty("value") String value) {
            mTitle = title;
            mValue = value;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getValue() {
            return mValue;
        }
    }
}
