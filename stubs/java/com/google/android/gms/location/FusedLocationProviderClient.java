// Stand-in for Google Play services location (a host program of the device, not runnable here): only the members the app calls; the fused client answers with the location the run sets in the system property "standin.location" ("lat,lng"), none when unset.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    public Task<Location> getLastLocation() {
        String value = System.getProperty("standin.location");
        if (value == null || value.isEmpty()) {
            return Tasks.forResult(null);
        }
        String[] parts = value.split(",");
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        return Tasks.forResult(location);
    }
}
