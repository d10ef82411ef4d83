package via.rider.model;

/** Which of the two addresses the rider is selecting. */
public enum SelectionMode {
    PICKUP, DROPOFF
}
