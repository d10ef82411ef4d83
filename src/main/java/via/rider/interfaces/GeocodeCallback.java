package via.rider.interfaces;

import androidx.annotation.Nullable;
import com.google.android.gms.maps.model.LatLng;

/** Receives the position a geocoded address resolved to, or null when it could not be resolved. */
public interface GeocodeCallback {
    void onLocationResolved(@Nullable LatLng location);
}
