package via.rider.callbacks;

import android.location.Address;

import java.util.List;

/** Receives the addresses a geocoding search found; null when the search failed. */
public interface GeocodeListener {
    void onAddressesReceived(List<Address> addresses);
}
