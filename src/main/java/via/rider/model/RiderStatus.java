package via.rider.model;

/** The rider's state the map screen is opened in (an intent extra holds its name). */
public enum RiderStatus {
    NONE, SEARCHING_FOR_DRIVER, REQUESTED_RIDE, ACCEPTED_RIDE
}
