// Stand-in for Google Maps (play-services-maps; a host program of the device, not runnable here): only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetViewPanorama {

    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    private OnStreetViewPanoramaChangeListener listener;
    private StreetViewPanoramaCamera camera;

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        this.listener = listener;
    }

    public void animateTo(StreetViewPanoramaCamera camera, long durationMillis) {
        this.camera = camera;
    }

    /** The stand-in has a panorama everywhere: the listener is told at once that one was found there. */
    public void setPosition(com.google.android.gms.maps.model.LatLng position) {
        if (listener != null) {
            listener.onStreetViewPanoramaChange(new StreetViewPanoramaLocation(position));
        }
    }
}
