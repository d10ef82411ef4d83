package via.rider.components.passengers;

import java.util.List;

import via.rider.frontend.model.passengers.PlusOneType;

/** A sheet on which the rider picks who rides along. */
public interface PassengersSheet {

    /** The passenger types picked so far. */
    List<PlusOneType> getPassengers();
}
