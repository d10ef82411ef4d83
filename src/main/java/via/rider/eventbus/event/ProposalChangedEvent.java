/*
 * Snapshot of one proposal for receivers: an id, its RideSupplier and ProposalType, two flags and
 * six display strings, all final and set in a single constructor. Nothing is derived or validated
 * here; each getter returns its field exactly as passed, so nulls, including a null boxed proposal
 * id, reach receivers unchanged.
 */
package via.rider.eventbus.event;

import via.rider.frontend.entity.ride.ProposalType;
import via.rider.frontend.entity.ride.RideSupplier;

public class ProposalChangedEvent {

    /**
     * Boxed, so it may be null; compare two ids with equals, not ==.
     */
    private final Long proposalId;
    private final RideSupplier rideType;
    private final ProposalType proposalType;
    private final boolean extremePricing;
    private final boolean driverArrived;
    private final String errorMessage;
    private final String etaDescription;
    private final String driverName;
    private final String pickupHeader;
    private final String etaHeader;
    private final String costHeader;

    /**
     * Six String parameters follow in a row, errorMessage through costHeader, so callers must keep
     * that order; swapping two of them compiles but shows the wrong text.
     */
    public ProposalChangedEvent(Long proposalId, RideSupplier rideType, ProposalType proposalType, boolean extremePricing, boolean driverArrived, String errorMessage, String etaDescription, String driverName, String pickupHeader, String etaHeader, String costHeader) {
        this.proposalId = proposalId;
        this.rideType = rideType;
        this.proposalType = proposalType;
        this.extremePricing = extremePricing;
        this.driverArrived = driverArrived;
        this.errorMessage = errorMessage;
        this.etaDescription = etaDescription;
        this.driverName = driverName;
        this.pickupHeader = pickupHeader;
        this.etaHeader = etaHeader;
        this.costHeader = costHeader;
    }

    public Long getProposalId() {
        return proposalId;
    }

    public RideSupplier getRideType() {
        return rideType;
    }

    public ProposalType getProposalType() {
        return proposalType;
    }

    public boolean isExtremePricing() {
        return extremePricing;
    }

    public boolean isDriverArrived() {
        return driverArrived;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getEtaDescription() {
        return etaDescription;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getPickupHeader() {
        return pickupHeader;
    }

    public String getEtaHeader() {
        return etaHeader;
    }

    public String getCostHeader() {
        return costHeader;
    }
}
