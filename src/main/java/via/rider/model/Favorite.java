package via.rider.model;

/** A saved favorite shown on the map: its type (1 work, 2 home, else custom) and its place. */
public class Favorite {
    private final int type;
    private final SavedPlace place;

    public Favorite(int type, SavedPlace place) {
        this.type = type;
        this.place = place;
    }

    public SavedPlace getPlace() {
        return place;
    }
}
