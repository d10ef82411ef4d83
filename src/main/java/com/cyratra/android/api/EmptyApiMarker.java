package com.cyratra.android.api;

/**
 * Empty marker interface.
 */
public interface EmptyApiMarker {
}
