/*
 * An immutable event holding a picked place and flags about it. Two of its getters derive or
 * rename a value rather than return a field under its own name.
 */
package via.rider.eventbus.event;

import via.rider.model.Place;
import via.rider.repository.entities.PoiEntity;

/**
 * A place picked in the address search. A favorite is an exact location; a place found on a POI
 * station counts as a manual selection.
 */
public class AddressSelectedEvent {

    private final Place place;
    /**
     * Stored as given; nothing ties it to the favorite flag.
     */
    private final int favoriteId;
    /**
     * Read back through isExact, not through a getter of its own name.
     */
    private final boolean favorite;
    private final boolean address;
    private final boolean valid;
    private final String lastInput;
    /**
     * Has no getter; only its presence matters, through isManual.
     */
    private final PoiEntity poi;

    public AddressSelectedEvent(Place place, int favoriteId, boolean favorite, boolean address, boolean valid,
                                String lastInput, PoiEntity poi) {
        this.place = place;
        this.favoriteId = favoriteId;
        this.favorite = favorite;
        this.address = address;
        this.valid = valid;
        this.lastInput = lastInput;
        this.poi = poi;
    }

    public Place getPlace() {
        return place;
    }

    public int getFavoriteId() {
        return favoriteId;
    }

    public boolean isExact() {
        return favorite;
    }

    public boolean isAddress() {
        return address;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Manual exactly when a POI was given, whatever the other flags say.
     */
    public boolean isManual() {
        return poi != null;
    }

    public String getLastInput() {
        return lastInput;
    }

    @Override
    public String toString() {
        // Leaves out valid, lastInput and the POI itself; manual stands in for the POI.
        return "AddressSelectedEvent{place=" + place + ", favoriteId=" + favoriteId + ", exact=" + favorite
                + ", address=" + address + ", manual=" + isManual() + "}";
    }
}
