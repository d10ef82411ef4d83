package via.rider.interfaces;

/** Told when the dropoff selection mode turns on or off. */
public interface DropoffListener {
    void onDropoffSelectionChanged(boolean dropoffMode);
}
