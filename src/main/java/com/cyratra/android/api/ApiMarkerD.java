package com.cyratra.android.api;

// Marker interface.
public interface ApiMarkerD {
}
