/*
 * Reply to an account update that carries only the header and sub-header texts of the
 * spread-the-love box. Jackson builds it through the constructor and passes the uuid to
 * ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class UpdateAccountResponse extends ApiResponse {

    private final String mSpreadTheLoveBoxHeader;
    private final String mSpreadTheLoveBoxSubHeader;

    /**
     * Either text is null when its key is absent, so a caller showing the box has to handle a
     * missing header or sub-header.
     */
    @JsonCreator
    public UpdateAccountResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("spread_the_love_box_header") String spreadTheLoveBoxHeader,
            @JsonProperty("spread_the_love_box_sub_header") String spreadTheLoveBoxSubHeader) {
        super(uuid);
        mSpreadTheLoveBoxHeader = spreadTheLoveBoxHeader;
        mSpreadTheLoveBoxSubHeader = spreadTheLoveBoxSubHeader;
    }

    @JsonProperty("spread_the_love_box_header")
    public String getSpreadTheLoveBoxHeader() {
        return mSpreadTheLoveBoxHeader;
    }

    @JsonProperty("spread_the_love_box_sub_header")
    public String getSpreadTheLoveBoxSubHeader() {
        return mSpreadTheLoveBoxSubHeader;
    }
}
