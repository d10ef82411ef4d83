// Stand-in for Google Maps (play-services-maps; a host program of the device, not runnable here): only the members the app calls.
package com.google.android.gms.maps.model;

public final class Polyline {
    private boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    /** Takes the line off its map. */
    public void remove() {
        visible = false;
    }
}
