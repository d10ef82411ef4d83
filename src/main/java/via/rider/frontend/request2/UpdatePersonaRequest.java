/*
 * Sends an updated persona together with payment info, plus the credentials, city id and client
 * details that CityScopedRequest holds. Jackson reads and writes the two under the persona and
 * payment_info keys.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.payment.PaymentInfo;
import via.rider.frontend.entity.persona.PersonaInfo;
import via.rider.frontend.model.address.AddressLookup;

public class UpdatePersonaRequest extends CityScopedRequest {

    private final PersonaInfo mPersona;
    /**
     * Null when payment_info is absent; nothing here requires it alongside the persona.
     */
    private final PaymentInfo mPaymentInfo;

    @JsonCreator
    public UpdatePersonaRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("persona") PersonaInfo persona,
            @JsonProperty("payment_info") PaymentInfo paymentInfo) {
        super(whosAsking, cityId, clientDetails);
        mPersona = persona;
        mPaymentInfo = paymentInfo;
    }

    @JsonProperty("persona")
    public PersonaInfo getPersona() {
        return mPersona;
    }

    @JsonProperty("payment_info")
    public PaymentInfo getPaymentInfo() {
        return mPaymentInfo;
    }
}
