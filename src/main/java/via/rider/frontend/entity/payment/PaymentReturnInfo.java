/*
 * Holds what a payment provider needs in order to hand control back to the app: a client token,
 * session data and a return address. Only the client token has a getter. session_data and
 * return_url are still written out on serialization, because Jackson reads their annotated private
 * fields directly.
 */
package via.rider.frontend.entity.payment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/**
 * A provider's client token, with its session data and the address the provider returns to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaymentReturnInfo implements Serializable {
    private String mClientToken;
    @JsonProperty("session_data")
    private String mSessionData;
    @JsonProperty("return_url")
    private String mReturnUrl;

    @JsonCreator
    public PaymentReturnInfo(@JsonProperty("client_token") String clientToken,
                             @JsonProperty("session_data") String sessionData,
                             @JsonProperty("return_url") String returnUrl) {
        mClientToken = clientToken;
        mSessionData = sessionData;
        mReturnUrl = returnUrl;
    }

    @JsonProperty("client_token")
    public String getClientToken() {
        return mClientToken;
    }
}
