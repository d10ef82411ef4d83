/*
 * Describes one ride offered for a search: its id, supplier, ride details, proposal type and two
 * flags. Jackson builds it through the annotated constructor, and each value is written back under
 * its own JSON key through its getter. Nothing changes after construction.
 */
package via.rider.frontend.entity.proposal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideSupplier;

/**
 * A ride offered for the rider's search.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Proposal implements Serializable {
    private Long mProposalId;
    private RideSupplier mRideSupplier;
    private RideInfo mRideInfo;
    private ProposalType mProposalType;
    /**
     * Primitive, so a missing is_low_emission reads as false.
     */
    private boolean mLowEmission;
    /**
     * Boxed, so a missing key stays null. Callers of isQrBadgeDisplayed must handle null before
     * unboxing, or a NullPointerException follows.
     */
    @JsonProperty("is_qr_badge_displayed")
    private Boolean mQrBadgeDisplayed;

    @JsonCreator
    public Proposal(@JsonProperty("proposal_id") Long proposalId,
                    @JsonProperty("ride_supplier") RideSupplier rideSupplier,
                    @JsonProperty("ride_info") RideInfo rideInfo,
                    @JsonProperty("proposal_type") ProposalType proposalType,
                    @JsonProperty("is_low_emission") boolean lowEmission,
                    @JsonProperty("is_qr_badge_displayed") Boolean qrBadgeDisplayed) {
        mProposalId = proposalId;
        mRideSupplier = rideSupplier;
        mRideInfo = rideInfo;
        mProposalType = proposalType;
        mLowEmission = lowEmission;
        mQrBadgeDisplayed = qrBadgeDisplayed;
    }

    @JsonProperty("proposal_id")
    public Long getProposalId() {
        return mProposalId;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return mRideSupplier;
    }

    @JsonProperty("ride_info")
    public RideInfo getRideInfo() {
        return mRideInfo;
    }

    @JsonProperty("proposal_type")
    public ProposalType getProposalType() {
        return mProposalType;
    }

    @JsonProperty("is_low_emission")
    public boolean isLowEmission() {
        return mLowEmission;
    }

    @JsonProperty("is_qr_badge_displayed")
    public Boolean isQrBadgeDisplayed() {
        return mQrBadgeDisplayed;
    }
}
