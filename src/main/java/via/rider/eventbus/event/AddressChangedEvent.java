/*
 * An immutable event pairing an address type with the address text, both fixed in the constructor
 * and read back unchanged through getters.
 */
package via.rider.eventbus.event;

import via.rider.model.AddressType;

public class AddressChangedEvent {

    private final AddressType addressType;
    private final String address;

    public AddressChangedEvent(AddressType addressType, String address) {
        this.addressType = addressType;
        this.address = address;
    }

    public AddressType getAddressType() {
        return addressType;
    }

    public String getAddress() {
        return address;
    }
}
