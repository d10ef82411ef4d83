// Stand-in for Google Maps (play-services-maps; a host program of the device, not runnable here): only the members the app calls.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaCamera {
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder zoom(float zoom) { this.zoom = zoom; return this; }

        public Builder tilt(float tilt) { this.tilt = tilt; return this; }

        public Builder bearing(float bearing) { this.bearing = bearing; return this; }

        public StreetViewPanoramaCamera build() { return new StreetViewPanoramaCamera(zoom, tilt, bearing); }
    }
}
