package com.cyratra.android.api;

/**
 * Second marker
 */
public interface EmptyApiMarkerTwo {

}
