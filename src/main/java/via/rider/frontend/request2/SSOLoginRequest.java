/*
 * Asks for an SSO login within a city. It passes the redirect_uri along with the credentials, city
 * id and client details held by CityScopedRequest, and Jackson maps each to and from the same
 * keys.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;

public class SSOLoginRequest extends CityScopedRequest {

    /**
     * Passed as given; nothing here checks its form.
     */
    private final String mRedirectUri;

    @JsonCreator
    public SSOLoginRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("redirect_uri") String redirectUri) {
        super(whosAsking, cityId, clientDetails);
        mRedirectUri = redirectUri;
    }

    @JsonProperty("redirect_uri")
    public String getRedirectUri() {
        return mRedirectUri;
    }
}
