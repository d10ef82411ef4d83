/*
 * Body for one page of payment history. It holds the credentials, a tolerance percent, a page
 * number and a city time beside the client details. It extends the plain BaseRequest, so there is
 * no city_id and the credentials are stored in this class.
 */
package via.rider.frontend.request.body;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.request2.BaseRequest;

public class PaymentHistoryRequest extends BaseRequest {

    private final Credentials mCredentials;
    /**
     * Primitive, so it cannot be null; a value missing from incoming JSON reads as 0, and the same
     * holds for the page number.
     */
    private final double mTolerancePercent;
    private final int mPageNumber;
    /**
     * A boxed Long, so unlike the two primitives above it can be null.
     */
    private final Long mCityTime;

    @JsonCreator
    public PaymentHistoryRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("tolerance_percent") double tolerancePercent,
            @JsonProperty("page_number") int pageNumber,
            @JsonProperty("city_time") Long cityTime) {
        // Only the client details go to the base, which leaves them out of the JSON when null.
        super(clientDetails);
        mCredentials = whosAsking;
        mTolerancePercent = tolerancePercent;
        mPageNumber = pageNumber;
        mCityTime = cityTime;
    }

    @JsonProperty("whos_asking")
    public Credentials getCredentials() {
        return mCredentials;
    }

    @JsonProperty("tolerance_percent")
    public double getTolerancePercent() {
        return mTolerancePercent;
    }

    @JsonProperty("page_number")
    public int getPageNumber() {
        return mPageNumber;
    }

    @JsonProperty("city_time")
    public Long getCityTime() {
        return mCityTime;
    }
}
