package via.rider.controllers.map;

import android.location.Location;

/** The rider's location on the map and the address found for it. */
public final class LocationController {
    private LocationController() {
    }

    /** Told each new location fix. */
    public interface LocationListener {
        void onLocationChanged(Location location);
    }

    /** Looks up the address of a location. */
    public static final class AddressLookup {
        private AddressLookup() {
        }

        /** Told the address found, as one line. */
        public interface Listener {
            void onAddressResolved(String fullAddress);
        }
    }
}
