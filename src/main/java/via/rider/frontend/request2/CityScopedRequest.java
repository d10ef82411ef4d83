/*
 * Forms the base body for requests tied to a city and, optionally, a signed-in caller. It keeps
 * the credentials and city id, and hands device details to BaseRequest. Many request bodies here
 * extend it and add their own fields.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.address.AddressLookup;

public class CityScopedRequest extends BaseRequest {

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("whos_asking")
    private Credentials mWhoAmI;

    /**
     * Written under city_id through the getter, which has no NON_NULL rule, unlike whos_asking.
     */
    private Long mCityId;

    @JsonCreator
    public CityScopedRequest(@JsonProperty("whos_asking") Credentials whosAsking,
                             @JsonProperty("city_id") Long cityId,
                             @JsonProperty("client_details") AddressLookup clientDetails){
        // Device details are kept by BaseRequest. Credentials and city stay in this class.
        super(clientDetails);
        mWhoAmI = whosAsking;
        mCityId = cityId;
    }

    @JsonProperty("city_id")
    public Long getCityId(){ return mCityId; };

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonProperty("whos_asking")
    public Credentials getWhosAsking(){ return mWhoAmI; }

}
