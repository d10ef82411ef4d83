package via.rider.frontend.entity.ride;

public enum RideType {
    VIA, SHARED_TAXI
}
