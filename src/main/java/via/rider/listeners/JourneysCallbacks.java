package via.rider.listeners;

import java.util.List;

import via.rider.frontend.entity.ride.prescheduled.PrescheduledRide;

/** Told when the rider's driven and scheduled rides change. */
public interface JourneysCallbacks {
    void onRidesChanged(List<PrescheduledRide> drivenRides, List<PrescheduledRide> scheduledRides);
}
