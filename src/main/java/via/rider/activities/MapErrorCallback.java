/*
 * Turns an API error from a lookup into a null location for the pending GeocodeCallback, letting
 * that callback apply its own fallback.
 */
package via.rider.activities;

import androidx.annotation.Nullable;

import via.rider.interfaces.GeocodeCallback;
import via.rider.frontend.listener.ErrorListener;
import via.rider.frontend.error.APIError;

class MapErrorCallback implements ErrorListener {

    final MapActivity activity;
    @Nullable
    final GeocodeCallback callback;

    MapErrorCallback(MapActivity activity, @Nullable GeocodeCallback callback){
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(APIError error) {
        // With no callback, the error has no effect.
        if (callback != null) {
            callback.onLocationResolved(null);
        }
    }
}
