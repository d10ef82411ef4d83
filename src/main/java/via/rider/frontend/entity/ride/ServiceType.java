package via.rider.frontend.entity.ride;

public enum ServiceType {
    VIA
}
