// Stand-in for Google Maps (play-services-maps; a host program of the device, not runnable here): only the members the app calls.
package com.google.android.gms.maps;

import androidx.fragment.app.Fragment;

/** A street view fragment without a view: it hands over its panorama on request. */
public class SupportStreetViewPanoramaFragment extends Fragment {

    private StreetViewPanorama panorama;

    public static SupportStreetViewPanoramaFragment newInstance() {
        return new SupportStreetViewPanoramaFragment();
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (panorama == null) {
            panorama = new StreetViewPanorama();
        }
        callback.onStreetViewPanoramaReady(panorama);
    }
}
