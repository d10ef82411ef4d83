package via.rider.model;

import java.io.Serializable;

/** A favorite the rider added, as the favorites screen returns it; type 1 is work, 2 is home. */
public class FavoriteLocation implements Serializable {
    private final int type;

    public FavoriteLocation(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
