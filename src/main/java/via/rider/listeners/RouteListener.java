/*
 * Single callback for a change of chosen route; the nearest origin and destination points are
 * optional and may be null.
 */
package via.rider.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import via.rider.model.Route;

public interface RouteListener {
    void onRouteChanged(@NonNull final Route routeChosen,
                        @Nullable final LatLng nearestOrigin,
                        @Nullable final LatLng nearestDestination);
}
