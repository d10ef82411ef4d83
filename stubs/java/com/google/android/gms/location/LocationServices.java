// Stand-in for Google Play services location (a host program of the device, not runnable here): only the members the app calls; the fused client answers with the location the run sets in the system property "standin.location" ("lat,lng"), none when unset.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api<Void> API = new Api<>("LocationServices.API");

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient();
    }
}
