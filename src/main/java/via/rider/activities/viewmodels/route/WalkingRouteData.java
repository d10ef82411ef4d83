package via.rider.activities.viewmodels.route;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/** The walking routes shown on the map: to the pickup and from the dropoff, as polyline points. */
public class WalkingRouteData {

    final MutableLiveData<List<LatLng>> pickupRoute = new MutableLiveData<>();
    final MutableLiveData<List<LatLng>> dropoffRoute = new MutableLiveData<>();

    public LiveData<List<LatLng>> getPickupRoute() {
        return pickupRoute;
    }

    public LiveData<List<LatLng>> getDropoffRoute() {
        return dropoffRoute;
    }
}
