/*
 * Binds a proposals reply: a single Proposal, a list of ProposalEntry items, the ride supplier, a
 * pricing message and a currency code. The Jackson constructor stores each as given, and each
 * getter returns it under the same key.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import via.rider.frontend.entity.proposal.Proposal;
import via.rider.frontend.entity.ride.ProposalEntry;
import via.rider.frontend.entity.ride.RideSupplier;

public class ProposalsResponse extends ApiResponse {

    /**
     * The single proposal and the list are bound independently. Nothing checks that one appears in
     * the other or that either is present.
     */
    private final Proposal mProposal;
    private final List<ProposalEntry> mProposals;
    private final RideSupplier mRideSupplier;
    private final String mPricingMessage;
    private final String mCurrencyCode;

    @JsonCreator
    public ProposalsResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("proposal") Proposal proposal,
            @JsonProperty("proposals") List<ProposalEntry> proposals,
            @JsonProperty("ride_supplier") RideSupplier rideSupplier,
            @JsonProperty("pricing_message") String pricingMessage,
            @JsonProperty("currency_code") String currencyCode) {
        super(uuid);
        mProposal = proposal;
        mProposals = proposals;
        mRideSupplier = rideSupplier;
        mPricingMessage = pricingMessage;
        mCurrencyCode = currencyCode;
    }

    @JsonProperty("proposal")
    public Proposal getProposal() {
        return mProposal;
    }

    @JsonProperty("proposals")
    public List<ProposalEntry> getProposals() {
        return mProposals;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return mRideSupplier;
    }

    @JsonProperty("pricing_message")
    public String getPricingMessage() {
        return mPricingMessage;
    }

    /**
     * Stored as received; this class does not check the code or apply it to any price.
     */
    @JsonProperty("currency_code")
    public String getCurrencyCode() {
        return mCurrencyCode;
    }
}
