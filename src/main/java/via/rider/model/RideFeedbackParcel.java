package via.rider.model;

import java.io.Serializable;

import via.rider.frontend.entity.ride.RideSupplier;

/** The ended ride the rider is asked to rate, with its driver, van and the feedback message. */
public class RideFeedbackParcel implements Serializable {
    private final Long rideId;
    private final Long driverId;
    private final Long vanId;
    private final String feedbackMessage;
    private final RideSupplier rideSupplier;

    public RideFeedbackParcel(Long rideId, Long driverId, Long vanId, String feedbackMessage, RideSupplier rideSupplier) {
        this.rideId = rideId;
        this.driverId = driverId;
        this.vanId = vanId;
        this.feedbackMessage = feedbackMessage;
        this.rideSupplier = rideSupplier;
    }

    public Long getRideId() {
        return rideId;
    }
}
