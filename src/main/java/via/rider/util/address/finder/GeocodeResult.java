package via.rider.util.address.finder;

import via.rider.frontend.response.GeocodeResponse;
import via.rider.model.AddressEntity2;

/** The address a successful lookup found. */
public class GeocodeResult {
    private final AddressEntity2 address;

    public GeocodeResult(GeocodeResponse response) {
        address = response.getAddressEntity();
    }

    public AddressEntity2 getAddress() {
        return address;
    }
}
