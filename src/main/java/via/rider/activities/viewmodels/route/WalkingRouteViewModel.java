package via.rider.activities.viewmodels.route;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.location.WalkingLocation;
import via.rider.frontend.geoapi.DirectionsRequestFactory;
import via.rider.util.Logger;
import viavan.rider.R;

/**
 * The map screen's walking routes. Routes come from the directions API; none are fetched while the
 * battery-efficient mode runs, and the route from the dropoff only when the ride shows it.
 */
public class WalkingRouteViewModel extends ViewModel {

    private static final Logger LOG = Logger.forClass(WalkingRouteViewModel.class);

    private final WalkingRouteData routeData = new WalkingRouteData();
    private final BatteryMode batteryMode = new BatteryMode();
    private final MapMode mapMode = new MapMode();
    private final DirectionsFetcher directionsFetcher = new DirectionsFetcher();
    private final WalkingPathLoader walkingPathLoader = new WalkingPathLoader();

    public WalkingRouteData getRouteData() {
        return routeData;
    }

    public BatteryMode getController() {
        return batteryMode;
    }

    public MapMode getMapMode() {
        return mapMode;
    }

    public DirectionsFetcher getDirectionsFetcher() {
        return directionsFetcher;
    }

    public WalkingPathLoader getWalkingPathLoader() {
        return walkingPathLoader;
    }

    /** The battery-efficient mode: while it runs no walking route is fetched. */
    public static class BatteryMode {
        private boolean active;

        public void start() {
            active = true;
        }

        public void stop() {
            active = false;
        }

        public boolean isActive() {
            return active;
        }
    }

    /** Whether the ride shows the walk from the dropoff to the destination. */
    public static class MapMode {
        private boolean showWalkToDestination;

        public void setShowWalkToDestination(boolean show) {
            showWalkToDestination = show;
        }

        public boolean isShowWalkToDestination() {
            return showWalkToDestination;
        }
    }

    /** Fetches the walk from the dropoff to the destination. */
    public class DirectionsFetcher {
        public boolean isEnabled() {
            return !batteryMode.isActive() && mapMode.isShowWalkToDestination();
        }

        public void fetch(Context context, WalkingLocation location) {
            fetchRoute(context, location.getFrom(), location.getTo(), routeData.dropoffRoute);
        }
    }

    /** Fetches the walk from the rider to the pickup. */
    public class WalkingPathLoader {
        public void load(Context context, WalkingLocation route) {
            if (!batteryMode.isActive()) {
                fetchRoute(context, route.getFrom(), route.getTo(), routeData.pickupRoute);
            }
        }
    }

    /** Posts the points of the first route's overview polyline; a failed or empty answer posts nothing. */
    void fetchRoute(Context context, LatLng from, LatLng to, MutableLiveData<List<LatLng>> target) {
        new DirectionsRequestFactory(from, to, context.getString(R.string.string_google_maps_api_key))
                .createRequest(response -> {
                    List<Map<String, Object>> routes = response.getRoutes();
                    if (routes != null && !routes.isEmpty()) {
                        Map<?, ?> polyline = (Map<?, ?>) routes.get(0).get("overview_polyline");
                        if (polyline != null && polyline.get("points") != null) {
                            target.postValue(PolyUtil.decode((String) polyline.get("points")));
                        }
                    }
                }, error -> LOG.warning("walking route not fetched: " + error.getMessage()))
                .send();
    }
}
