package via.rider.model;

import via.rider.frontend.entity.location.address.StopLocation;

/** The trip of the last proposal request, kept so that a prebooking can repeat it on another day. */
public class LastProposalInfo {
    private final StopLocation origin;
    private final StopLocation destination;
    private final int passengersCount;
    private final String originDescription;
    private final String destinationDescription;
    private int dayOffset;

    public LastProposalInfo(StopLocation origin, StopLocation destination, int passengersCount,
                            String originDescription, String destinationDescription) {
        this.origin = origin;
        this.destination = destination;
        this.passengersCount = passengersCount;
        this.originDescription = originDescription;
        this.destinationDescription = destinationDescription;
    }

    public StopLocation getOrigin() {
        return origin;
    }

    public StopLocation getDestination() {
        return destination;
    }

    public int getPassengersCount() {
        return passengersCount;
    }

    public String getOriginDescription() {
        return originDescription;
    }

    public String getDestinationDescription() {
        return destinationDescription;
    }

    /** Days from today the repeated request is for. */
    public void setDayOffset(int dayOffset) {
        this.dayOffset = dayOffset;
    }
}
