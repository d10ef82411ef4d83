package via.rider.model;

import java.io.Serializable;

import via.rider.frontend.entity.location.CoordinatePair;
import via.rider.frontend.entity.location.address.StopLocation;

/**
 * A resolved address as the map shows it: the full line, a short form for labels and the text a
 * proposal request carries. One text given fills all three; no text gives empty ones.
 */
public class AddressEntity implements Serializable {
    private final String address;
    private final String shortAddress;
    private final String proposalAddress;
    private String placeId;
    private CoordinatePair position;

    public AddressEntity() {
        this("");
    }

    public AddressEntity(String address) {
        this(address, address, address);
    }

    public AddressEntity(String address, String shortAddress, String proposalAddress) {
        this.address = address;
        this.shortAddress = shortAddress;
        this.proposalAddress = proposalAddress;
    }

    public String getAddress() {
        return address;
    }

    public String getFullAddress() {
        return address;
    }

    public String getFormattedAddress() {
        return address;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public String getName() {
        return shortAddress;
    }

    public String getProposalAddress() {
        return proposalAddress;
    }

    public String getAddressForProposal() {
        return proposalAddress;
    }

    /** The map service's id of the place, when the address came from one of its suggestions. */
    public String getPlaceId() {
        return placeId;
    }

    @Override
    public String toString() {
        return "AddressEntity{" + address + "}";
    }

    /** An address found for a position. */
    public AddressEntity(String address, String shortAddress, String proposalAddress, CoordinatePair position) {
        this(address, shortAddress, proposalAddress);
        this.position = position;
    }

    /** The address as a ride's stop: its position (when known) and its full line. */
    public StopLocation toStopLocation() {
        return new StopLocation(position, address);
    }
}
