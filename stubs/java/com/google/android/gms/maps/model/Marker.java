// Stand-in for Google Maps (play-services-maps; a host program of the device, not runnable here): only the members the app calls.
package com.google.android.gms.maps.model;

public final class Marker {
    private static int count;
    private final String id = "m" + count++;
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private float alpha = 1f;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public String getId() { return id; }
    /** No code names its markers, so none has a title. */
    public String getTitle() { return null; }
    public boolean isVisible() { return visible; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public LatLng getPosition() { return position; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public void setAlpha(float alpha) { this.alpha = alpha; }

    @Override
    public String toString() {
        return "Marker{" + position + ", visible=" + visible + ", alpha=" + alpha + "}";
    }

    private boolean infoWindowShown;

    public void setPosition(LatLng position) { this.position = position; }

    public void showInfoWindow() { infoWindowShown = true; }

    public void hideInfoWindow() { infoWindowShown = false; }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    private boolean removed;

    /** Takes the marker off its map: it is no longer drawn. */
    public void remove() {
        removed = true;
        visible = false;
    }
}
