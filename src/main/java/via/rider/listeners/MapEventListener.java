/*
 * Map callbacks for polyline and marker taps, plus clear, show and hide events.
 */
package via.rider.listeners;

import com.google.android.gms.maps.model.Polyline;

import via.rider.model.MapMarker;

public interface MapEventListener {
    void onPolylineTap(Polyline polyline);



    void onMarkerTap(MapMarker marker);

    void onClear();

    void onShow();

    void onHide();
}
