/*
 * Jackson-mapped product card with header, sub-header, formatted price, tax flag, detail texts,
 * terms link and text, image URL, numeric id and color. The constructor binds each JSON key to a
 * final field and passes the uuid to ApiResponse, while every getter carries the same key so
 * output uses the names that were read.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProductCardResponse extends ApiResponse {

    private final String mHeader;
    /**
     * A display string from formatted_price, not a numeric amount.
     */
    private final String mPrice;
    /**
     * A primitive, so it is always true or false, never null.
     */
    private final boolean mIncludeTax;
    private final String mSubHeader;
    private final String mMainDetails;
    private final String mSecondaryDetails;
    private final String mTermsLink;
    private final String mTermsStr;
    private final String mImageUrl;
    /**
     * Boxed, so unlike the tax flag it can be null; check before unboxing.
     */
    private final Integer mId;
    private final String mColor;

    public ProductCardResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("header") String header,
            @JsonProperty("formatted_price") String price,
            @JsonProperty("includes_tax") boolean includeTax,
            @JsonProperty("extended_sub_header") String subHeader,
            @JsonProperty("main_details") String mainDetails,
            @JsonProperty("secondary_details") String secondaryDetails,
            @JsonProperty("terms_url") String termsLink,
            @JsonProperty("terms_string") String termsStr,
            @JsonProperty("image_url") String imageUrl,
            @JsonProperty("id") Integer id,
            @JsonProperty("color") String color) {

        super(uuid);
        mHeader = header;
        mPrice = price;
        mIncludeTax = includeTax;
        mSubHeader = subHeader;
        mMainDetails = mainDetails;
        mSecondaryDetails = secondaryDetails;
        mTermsLink = termsLink;
        mTermsStr = termsStr;
        mImageUrl = imageUrl;
        mId = id;
        mColor = color;
    }

    @JsonProperty("color")
    public String getColor() {
        return mColor;
    }

    @JsonProperty("header")
    public String getHeader() {
        return mHeader;
    }

    @JsonProperty("id")
    public Integer getId() {
        return mId;
    }

    @JsonProperty("image_url")
    public String getImageUrl() {
        return mImageUrl;
    }

    @JsonProperty("main_details")
    public String getMainDetails() {
        return mMainDetails;
    }

    @JsonProperty("formatted_price")
    public String getPrice() {
        return mPrice;
    }

    @JsonProperty("secondary_details")
    public String getSecondaryDetails() {
        return mSecondaryDetails;
    }

    @JsonProperty("extended_sub_header")
    public String getSubHeader() {
        return mSubHeader;
    }

    @JsonProperty("terms_url")
    public String getTermsLink() {
        return mTermsLink;
    }

    @JsonProperty("terms_string")
    public String getTermsStr() {
        return mTermsStr;
    }

    @JsonProperty("includes_tax")
    public boolean isIncludeTax() {
        return mIncludeTax;
    }
}
