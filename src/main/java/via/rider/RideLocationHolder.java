/*
 * Keeps the pickup and drop-off stops chosen for a ride, along with the kind of place the geocoder
 * took each one for. Stops are set in two ways. One is from a GeocodeResult for a named type. The
 * other is from a map position, through setLocation(LatLng) and setResolvedLocation, applied to
 * whichever stop setActiveAddressType last chose. Either way, changing the pickup drops the
 * drop-off and its location type, while setting the drop-off leaves the pickup alone.
 */
package via.rider;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.util.EnumMap;
import java.util.Map;

import via.rider.frontend.entity.address.GeocodedAddress;
import via.rider.frontend.entity.location.CoordinatePair;

import via.rider.frontend.entity.location.address.StopLocation;
import via.rider.model.AddressType;
import via.rider.util.address.finder.GeocodeResult;

public class RideLocationHolder {

    private StopLocation pickupLocation;
    private StopLocation dropoffLocation;
    /**
     * Defaults to PICKUP, and store treats any value other than DROPOFF as the pickup.
     */
    private AddressType activeAddressType = AddressType.PICKUP;
    /**
     * EnumMap accepts null values, so a stored null and an absent key both read back as null from
     * getGoogleLocationType.
     */
    private final Map<AddressType, GeocodedAddress.StopLocation> locationTypes = new EnumMap<>(AddressType.class);

    /**
     * A null result clears that stop, and any type other than PICKUP or DROPOFF changes nothing.
     * Example: pickup A, then drop-off B, then pickup C leaves C as the pickup with no drop-off
     * and no drop-off location type.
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
                locationTypes.remove(AddressType.DROPOFF);
                locationTypes.put(AddressType.PICKUP, result == null ? null : result.getLocationType());
                break;
            case DROPOFF:
                dropoffLocation = stopLocation;
                locationTypes.put(AddressType.DROPOFF, result == null ? null : result.getLocationType());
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
     * Same as setLocation with a null result, so clearing the pickup clears the drop-off as well.
     */
    public void clearLocation(AddressType type) {
        setLocation(type, null);
    }

    /** The stop that setLocation and setResolvedLocation set. */
    public void setActiveAddressType(AddressType type) {
        activeAddressType = type;
    }

    /** The active stop stands at the position without a looked-up address. */
    public void setLocation(LatLng location) {
        store(location, null, null);
    }

    /** The active stop stands at the position with the address the lookup found there. */
    public void setResolvedLocation(LatLng location, GeocodeResult result) {
        // result must be non-null. A null address gives a stop without a description, but its
        // location type is still kept.
        store(location, result.getAddress() == null ? null : result.getAddress().getFullAddress(), result.getLocationType());
    }

    /** What kind of place the geocoder took the stop for; null when its address was not looked up. */
    public GeocodedAddress.StopLocation getGoogleLocationType(AddressType type) {
        return locationTypes.get(type);
    }

    /**
     * Each call builds a new StopLocation from the coordinates, so earlier stops held by callers
     * are not changed.
     */
    private void store(LatLng location, String description, GeocodedAddress.StopLocation locationType) {
        StopLocation stop = new StopLocation(new CoordinatePair(location.latitude, location.longitude), description);
        if (activeAddressType == AddressType.DROPOFF) {
            dropoffLocation = stop;
        } else {
            pickupLocation = stop;
            dropoffLocation = null;
            locationTypes.remove(AddressType.DROPOFF);
        }
        // The key follows the branch above: DROPOFF only when that stop is active, otherwise
        // PICKUP.
        locationTypes.put(activeAddressType == AddressType.DROPOFF ? AddressType.DROPOFF : AddressType.PICKUP, locationType);
    }
}
