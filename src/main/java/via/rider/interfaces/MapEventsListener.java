package via.rider.interfaces;

import androidx.annotation.NonNull;
import com.google.android.gms.maps.model.CameraPosition;

/** Told of every map camera change. */
public interface MapEventsListener {
    void onCameraChanged(@NonNull CameraPosition cameraPosition);
}
