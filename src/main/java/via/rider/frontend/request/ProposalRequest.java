/*
 * Asks the backend for ride proposals: the constructor gathers the trip, the promo code, the
 * option and ab value maps and eight capability flags into a nested Body, and getCall posts that
 * Body to getRideProposals. The flags travel as a boolean array whose slot order links the
 * constructor to the Body's fields. Jackson writes Body under the @JsonProperty names and drops
 * null fields.
 */
package via.rider.frontend.request;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Map;

import retrofit2.Call;
import via.rider.frontend.ApiProvider;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.entity.ride.ProposalRequestBody;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.request2.BaseRequest;
import via.rider.frontend.response.ProposalsResponse;

/**
 * Asks for ride proposals for a trip (origin, destination, passengers, time in the trip body), with
 * the kinds of proposal the app can show.
 */
public class ProposalRequest extends BaseNetworkRequest<ProposalsResponse, ProposalRequest.Body> {

    /**
     * abValues sits between supportsPrescheduling and supportsPriceIncrease in this list but is
     * not a flag; the array below skips it.
     */
    public ProposalRequest(Credentials credentials, AddressLookup clientDetails, ProposalRequestBody trip,
                           String promoCode, Map<String, String> proposalOptions,
                           boolean supportsTaxi, boolean supportsPrescheduling, Map<String, ?> abValues,
                           boolean supportsPriceIncrease, boolean supportsWalking, boolean supportsWav,
                           boolean supportsPublicTransport, boolean supportsPlusOneTypes, boolean supportsMultipleSuppliers,
                           ResponseListener<ProposalsResponse> responseListener, ErrorListener errorListener) {
        // Slot order is the contract with Body: supportsTaxi goes to flags[0] and
        // supportsMultipleSuppliers to flags[7]; for example supportsWav, the fifth flag, lands in
        // flags[4] and is written as supports_wav. Moving a flag here without moving it in Body
        // still compiles and sends it under another key.
        super(new Body(clientDetails, credentials, trip, promoCode, proposalOptions, abValues, new boolean[]{supportsTaxi,
                supportsPrescheduling, supportsPriceIncrease, supportsWalking, supportsWav, supportsPublicTransport,
                supportsPlusOneTypes, supportsMultipleSuppliers}), responseListener, errorListener);
    }

    @Override
    @NonNull
    protected Call<ProposalsResponse> getCall() {
        return ApiProvider.getInstance().getViaAPI().getRideProposals(getRequestBody());
    }

    /**
     * NON_NULL drops null references such as a missing promoCode or abValues from the JSON; the
     * boolean fields are primitives, so all eight flags are written even when false.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Body extends BaseRequest {
        @JsonProperty("whos_asking") final Credentials whosAsking;
        @JsonProperty("trip") final ProposalRequestBody trip;
        @JsonProperty("promo_code") final String promoCode;
        @JsonProperty("proposal_options") final Map<String, String> proposalOptions;
        @JsonProperty("ab_values") final Map<String, ?> abValues;
        @JsonProperty("supports_taxi") final boolean supportsTaxi;
        @JsonProperty("supports_prescheduling") final boolean supportsPrescheduling;
        @JsonProperty("supports_price_increase") final boolean supportsPriceIncrease;
        @JsonProperty("supports_walking") final boolean supportsWalking;
        @JsonProperty("supports_wav") final boolean supportsWav;
        @JsonProperty("supports_public_transport") final boolean supportsPublicTransport;
        @JsonProperty("supports_plus_one_types") final boolean supportsPlusOneTypes;
        @JsonProperty("supports_multiple_suppliers") final boolean supportsMultipleSuppliers;

        /**
         * Package-private, so only code in this package builds a Body; flags needs at least eight
         * slots, and a shorter array throws ArrayIndexOutOfBoundsException.
         */
        Body(AddressLookup clientDetails, Credentials whosAsking, ProposalRequestBody trip, String promoCode,
             Map<String, String> proposalOptions, Map<String, ?> abValues, boolean[] flags) {
            // clientDetails goes to BaseRequest rather than to a field of this class.
            super(clientDetails);
            this.whosAsking = whosAsking;
            this.trip = trip;
            this.promoCode = promoCode;
            this.proposalOptions = proposalOptions;
            this.abValues = abValues;
            supportsTaxi = flags[0];
            supportsPrescheduling = flags[1];
            supportsPriceIncrease = flags[2];
            supportsWalking = flags[3];
            supportsWav = flags[4];
            supportsPublicTransport = flags[5];
            supportsPlusOneTypes = flags[6];
            supportsMultipleSuppliers = flags[7];
        }
    }
}
