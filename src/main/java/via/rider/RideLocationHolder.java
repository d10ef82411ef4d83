package via.rider;

import androidx.annotation.Nullable;

import via.rider.frontend.entity.location.address.StopLocation;
import via.rider.model.AddressType;
import via.rider.util.maps.geocode.GeocodeResult;

/**
 * Holds the chosen pickup and dropoff stops. Setting the pickup, even to null, clears the dropoff,
 * so a dropoff must be set after its pickup.
 */
public class RideLocationHolder {

    private StopLocation pickupLocation;
    private StopLocation dropoffLocation;

    /**
     * A null result clears the slot for that type. AddressType values other than PICKUP and
     * DROPOFF are ignored.
     */
    public void setLocation(AddressType type, @Nullable GeocodeResult result) {
        StopLocation stopLocation = null;
        if (result != null) {
            stopLocation = result.getAddress().toStopLocation();
        }

        switch (type) {
            case PICKUP:
                pickupLocation = stopLocation;
                dropoffLocation = null;
                break;
            case DROPOFF:
                dropoffLocation = stopLocation;
                break;
        }
    }

    public StopLocation getLocation(AddressType type) {
        switch (type) {
            case PICKUP:
                return pickupLocation;
            case DROPOFF:
                return dropoffLocation;
            default:
                return null;
        }
    }

    /**
     * Clearing PICKUP also clears DROPOFF.
     */
    public void clearLocation(AddressType type) {
        setLocation(type, null);
    }
}
