/*
 * One-shot panorama change listener. On the first non-null panorama location, it unregisters
 * itself and moves the panorama to the preset camera with zero duration. The loading view is
 * hidden in both cases, so a missing panorama still clears it.
 */
package via.rider.activities;

import android.view.View;

import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

class StreetViewChangeListener implements StreetViewPanorama.OnStreetViewPanoramaChangeListener {

    final StreetViewActivity streetViewActivity;
    final StreetViewPanorama panorama;
    final StreetViewPanoramaCamera camera;

    StreetViewChangeListener(StreetViewActivity streetViewActivity, StreetViewPanorama panorama,
                             StreetViewPanoramaCamera camera) {
        this.streetViewActivity = streetViewActivity;
        this.panorama = panorama;
        this.camera = camera;
    }

    @Override
    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation streetViewPanoramaLocation) {
        if (streetViewPanoramaLocation != null) {
            // Removing the listener before animating stops later panorama changes from applying
            // the camera again.
            panorama.setOnStreetViewPanoramaChangeListener(null);
            StreetViewActivity.logger.debug("GSV_DEBUG, animate,  bearing = " + streetViewActivity.bearing);

            panorama.animateTo(camera, 0);
        } else {
            StreetViewActivity.logger.debug("GSV_DEBUG, panorama is null");
        }
        streetViewActivity.loadingView.setVisibility(View.GONE);
    }
}
