package via.rider.model;

/** The map marker being placed: the pickup or the drop-off pin. */
public enum MarkerType {
    PICKUP(AddressType.PICKUP), DROPOFF(AddressType.DROPOFF);

    private final AddressType addressType;

    MarkerType(AddressType addressType) {
        this.addressType = addressType;
    }

    /** The address a pin of this type sets. */
    public AddressType getAddressType() {
        return addressType;
    }
}
