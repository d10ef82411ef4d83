// Stand-in for Google Maps (play-services-maps; a host program of the device, not runnable here): only the members the app calls.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

/** Screen points of a map that is never drawn: every position maps to the origin. */
public class Projection {
    public Point toScreenLocation(LatLng location) {
        return new Point(0, 0);
    }
}
