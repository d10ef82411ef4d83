package via.rider.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/** A route the map draws: its points in order. */
public class Route {
    private final List<LatLng> points;

    public Route(List<LatLng> points) {
        this.points = points;
    }
}
