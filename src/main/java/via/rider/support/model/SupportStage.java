package via.rider.support.model;

/** Where in the ride the rider asks for support; the help centre opens on the matching topics. */
public enum SupportStage {
    SetPickup, SetDropoff, Proposal, WaitForRide, InRide
}
