package via.rider.interfaces;

/** Implemented by the map screen as the host of the address search; declares no calls of its own. */
public interface AddressSearchListener {
}
