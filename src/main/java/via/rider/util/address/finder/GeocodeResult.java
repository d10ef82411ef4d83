/*
 * Keeps the response's address entity as it is and classifies the location from the "types" list
 * of the first raw result only.
 */
package via.rider.util.address.finder;

import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.address.GeocodedAddress;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.model.AddressEntity;

/** The address a successful lookup found, and what kind of place the geocoder took it for. */
public class GeocodeResult {
    private final AddressEntity address;
    private final GeocodedAddress.StopLocation locationType;

    public GeocodeResult(GeocodeResponse response) {
        address = response.getAddressEntity();
        List<Map<String, Object>> results = response.getResults();
        // A null or empty results list, or a first result without a List under "types", gives
        // ADDRESS. For example, ["establishment", "food"] gives POI, while ["street_address"]
        // gives ADDRESS.
        Object types = results == null || results.isEmpty() ? null : results.get(0).get("types");
        boolean poi = types instanceof List && (((List<?>) types).contains("point_of_interest") || ((List<?>) types).contains("establishment"));
        locationType = poi ? GeocodedAddress.StopLocation.POI : GeocodedAddress.StopLocation.ADDRESS;
    }

    public AddressEntity getAddress() {
        return address;
    }

    public GeocodedAddress.StopLocation getLocationType() {
        return locationType;
    }
}
