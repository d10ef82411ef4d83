package via.rider.interfaces;

import androidx.annotation.NonNull;
import via.rider.model.CameraZoom;

/** Told when the map camera zoom level changes. */
public interface MapZoomListener {
    void onMapCameraZoomChanged(@NonNull CameraZoom newZoom);
}
