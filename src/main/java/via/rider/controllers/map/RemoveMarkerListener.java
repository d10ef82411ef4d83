/*
 * Ends a POI marker fade-out: PoiMarkerController.removeMarkerWithAnimation attaches it to the
 * alpha animator, and on completion it hides the marker and logs.
 */
package via.rider.controllers.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.gms.maps.model.Marker;

class RemoveMarkerListener extends AnimatorListenerAdapter {
    final PoiMarkerController controller;
    final Marker marker;

    RemoveMarkerListener(PoiMarkerController controller, Marker marker) {
        this.controller = controller;
        this.marker = marker;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Hiding leaves the marker in place; setShowPoiMarkers treats an invisible marker as one
        // to fade back in.
        if (marker != null) {
            marker.setVisible(false);
        }
        PoiMarkerController.log.debug("DISABLED PICKUP BUTTON: removeMarkerWithAnimation() end");
    }
}
