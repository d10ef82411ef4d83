package via.rider.listeners;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;

/** A screen told when the app's shared location client connects or fails to. */
public interface ApiConnectionListener {
    void onConnected(@Nullable Bundle bundle);

    void onConnectionFailed(@NonNull ConnectionResult result);
}
