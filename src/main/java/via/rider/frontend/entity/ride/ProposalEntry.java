/*
 * Wraps one Proposal with its RideSupplier, the is_wav flag, a DoEtaInfo, an info text and a
 * currency. Jackson fills it through the constructor, and every getter writes the same key back,
 * so the shape survives a read followed by a write.
 */
package via.rider.frontend.entity.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.proposal.Proposal;

/**
 * One proposal in a list of offers, with how it is shown.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProposalEntry implements Serializable {
    private Proposal mProposal;
    private RideSupplier mRideSupplier;
    /**
     * Primitive, so under Jackson's default settings a missing is_wav key reads as false. The
     * getter is annotated because Jackson would otherwise derive the name wav from isWav.
     */
    private boolean mWav;
    /**
     * Null when the entry carries no do_eta_info; the texts are reached through getDoEtaTexts on
     * this object.
     */
    private DoEtaInfo mDoEtaInfo;
    private String mProposalInfoText;
    private String mCurrency;

    @JsonCreator
    public ProposalEntry(@JsonProperty("proposal") Proposal proposal,
                         @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                         @JsonProperty("is_wav") boolean wav,
                         @JsonProperty("do_eta_info") DoEtaInfo doEtaInfo,
                         @JsonProperty("proposal_info_text") String proposalInfoText,
                         @JsonProperty("currency") String currency) {
        mProposal = proposal;
        mRideSupplier = rideSupplier;
        mWav = wav;
        mDoEtaInfo = doEtaInfo;
        mProposalInfoText = proposalInfoText;
        mCurrency = currency;
    }

    @JsonProperty("proposal")
    public Proposal getProposal() {
        return mProposal;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return mRideSupplier;
    }

    @JsonProperty("is_wav")
    public boolean isWav() {
        return mWav;
    }

    @JsonProperty("do_eta_info")
    public DoEtaInfo getDoEtaInfo() {
        return mDoEtaInfo;
    }

    @JsonProperty("proposal_info_text")
    public String getProposalInfoText() {
        return mProposalInfoText;
    }

    @JsonProperty("currency")
    public String getCurrency() {
        return mCurrency;
    }
}
