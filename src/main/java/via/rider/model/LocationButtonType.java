package via.rider.model;

import viavan.rider.R;

/** What the map's location button centres on, with its icon and spoken description. */
public enum LocationButtonType {
    CURRENT_CAR_LOCATION(R.drawable.ic_in_ride_car_location, R.string.talkback_in_ride_car_location);

    public final int icon;
    public final int description;

    LocationButtonType(int icon, int description) {
        this.icon = icon;
        this.description = description;
    }
}
