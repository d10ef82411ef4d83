package via.rider.controllers.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.gms.maps.model.Marker;

/** When a marker's fade-out ends, drops it from the controller's markers and from the map. */
class DeleteMarkerListener extends AnimatorListenerAdapter {
    final PoiMarkerController controller;
    final Marker marker;

    DeleteMarkerListener(PoiMarkerController controller, Marker marker) {
        this.controller = controller;
        this.marker = marker;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        if (controller.markersByLocation != null) {
            controller.markersByLocation.remove(marker.getPosition());
        }
        marker.remove();
    }
}
