package via.rider.model;

import via.rider.frontend.entity.location.CoordinatePair;

/**
 * A place offered in the suggestions: a favorite (home, work or a custom one, by its favorite
 * type) or a station on the map. The tag is what the creator keeps with it (a POI's icon cache).
 */
public class Place extends SavedPlace {
    private final int favoriteType;
    private final String shortAddress;
    private final transient Object tag;
    private int index;

    public Place(double latitude, double longitude, String address, int favoriteType, String shortAddress, Object tag) {
        super(latitude, longitude, address, shortAddress);
        this.favoriteType = favoriteType;
        this.shortAddress = shortAddress;
        this.tag = tag;
    }

    public String getAddress() {
        return getName();
    }

    @Override
    public String getShortAddress() {
        return shortAddress;
    }

    public int getFavoriteType() {
        return favoriteType;
    }

    /** Favorites are told apart by their type. */
    public int getFavoriteId() {
        return favoriteType;
    }

    /** The place's position in its list. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public CoordinatePair getCoordinates() {
        return new CoordinatePair(getLatitude(), getLongitude());
    }

    /** The place as an address: its full line, its short form, and the full line for a proposal. */
    public AddressEntity toAddress() {
        return new AddressEntity(getAddress(), getShortAddress(), getAddress());
    }
}
