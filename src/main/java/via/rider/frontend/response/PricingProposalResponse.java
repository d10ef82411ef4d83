/*
 * Jackson-mapped response pairing a pricing message with a Proposal, both set once in the
 * @JsonCreator constructor from pricing_message and proposal, with the uuid going to ApiResponse.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.entity.proposal.Proposal;

/**
 * Response holding a pricing message and a proposal.
 */

public class PricingProposalResponse extends ApiResponse {
    /**
     * Final, so neither value can be replaced after deserialization.
     */
    private final String mPricingMessage;
    private final Proposal proposal;

    @JsonCreator
    public PricingProposalResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("pricing_message") String pricingMessage,
            @JsonProperty("proposal") Proposal proposal) {
        super(uuid);
        this.mPricingMessage = pricingMessage;
        this.proposal = proposal;
    }

    @JsonProperty("pricing_message")
    public String getPricingMessage() {
        return mPricingMessage;
    }

    @JsonProperty("proposal")
    public Proposal getProposal() { return proposal; }
}
