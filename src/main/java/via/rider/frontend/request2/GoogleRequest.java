/*
 * Carries a URL string and an integer API id on top of the shared credentials, city and client
 * details. Jackson maps both from url and api_id, and the getters write them back.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

public class GoogleRequest extends CityScopedRequest {

    private final String mUrl;
    /**
     * Primitive, so a missing api_id gives 0. Its allowed values are not limited here.
     */
    private final int mApiId;

    @JsonCreator
    public GoogleRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("url") String url,
            @JsonProperty("api_id") int apiId) {
        super(whosAsking, cityId, clientDetails);
        mUrl = url;
        mApiId = apiId;
    }

    @JsonProperty("url")
    public String getUrl() {
        return mUrl;
    }

    @JsonProperty("api_id")
    public int getApiId() {
        return mApiId;
    }
}
