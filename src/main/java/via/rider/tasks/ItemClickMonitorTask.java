package via.rider.tasks;

import com.google.android.gms.maps.model.LatLng;

/** Picks which POI markers a rebuild of the map's markers keeps. */
public interface ItemClickMonitorTask {
    boolean accepts(LatLng location);
}
