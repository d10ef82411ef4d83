/*
 * The success half of a lookup; GeocodeFailureCallback receives the other outcome.
 */
package via.rider.util.address.finder.geocoder;

import via.rider.util.address.finder.GeocodeResult;

/** Receives a lookup's address. */
public interface GeocodeCallback {
    void onGeocodeResult(GeocodeResult result);
}
