package com.cyratra.android.js;

/*
 * Marker interface.
 */
public interface JsMarkerInterface {
}
