/*
 * Builds the rows of the address suggestion list, and each constructor fixes the row's type. A
 * bare type gives a header row with no place and no place id. A Place gives a favorite, while a
 * SavedPlace and an Android Address are each converted into a new Place. Every public constructor
 * ends in the private one, so the three fields are set once and then only read.
 */
package via.rider.model;

import android.location.Address;

/** A row of the address suggestions: a header, a favorite, a past place or a found address. */
public class SuggestionItem {
    private final SuggestionType type;
    private final Place place;
    private final String placeId;

    public SuggestionItem(SuggestionType type) {
        this(type, null, null);
    }

    public SuggestionItem(Place place) {
        this(SuggestionType.SUGGESTION_TYPE_FAVORITE_ELEMENT, place, null);
    }

    public SuggestionItem(SavedPlace savedPlace) {
        // Integer.MIN_VALUE fills the favorite-type slot, so it matches neither the home type (2)
        // nor the work type (1), and the saved place's short address becomes the place's short
        // text.
        this(SuggestionType.SUGGESTION_TYPE_HISTORY_ELEMENT, new Place(savedPlace.getLatitude(), savedPlace.getLongitude(),
                savedPlace.getName(), Integer.MIN_VALUE, savedPlace.getShortAddress(), null), null);
    }

    /** A found address; its coordinates may still be unknown, then the place id resolves them. */
    public SuggestionItem(Address address, String placeId) {
        this(SuggestionType.SUGGESTION_TYPE_PLACE_ELEMENT, new Place(address.hasLatitude() ? address.getLatitude() : 0,
                address.hasLongitude() ? address.getLongitude() : 0, addressLine(address), Integer.MIN_VALUE,
                address.getFeatureName(), null), placeId);
    }

    private SuggestionItem(SuggestionType type, Place place, String placeId) {
        this.type = type;
        this.place = place;
        this.placeId = placeId;
    }

    /**
     * Uses the first address line when there is one (getMaxAddressLineIndex is -1 for an address
     * with no lines), else the feature name, which may itself be null.
     */
    private static String addressLine(Address address) {
        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        return line != null ? line : address.getFeatureName();
    }

    public SuggestionType getType() {
        return type;
    }

    public Place getPlace() {
        return place;
    }

    public String getPlaceId() {
        return placeId;
    }
}
