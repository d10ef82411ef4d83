package via.rider.listeners;

import android.location.Location;

import androidx.annotation.Nullable;

/** Answered once: the device location, or null when none came before the timeout. */
public interface LocationResultListener {
    void onLocationReceived(@Nullable Location location);
}
