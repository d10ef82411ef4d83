/*
 * Holds one GeocoderBase, always a GoogleGeocoder built from the given context and options. Each
 * find is forwarded unchanged to its geocode, so that geocoder alone decides which callback fires.
 */
package via.rider.util.address.finder;

import android.content.Context;

import via.rider.util.address.finder.geocoder.GeocodeCallback;
import via.rider.util.address.finder.geocoder.GeocodeFailureCallback;
import via.rider.util.address.finder.geocoder.GeocoderBase;
import via.rider.util.geocode.google.GoogleGeocoder;

/** Finds the address of a position with the reverse geocoder. */
public class AddressFinder {

    private final GeocoderBase geocoder;

    public AddressFinder(Context context, AddressFinderOptions options) {
        geocoder = new GoogleGeocoder(context, options);
    }

    public void find(AddressRequest request, GeocodeCallback callback, GeocodeFailureCallback errorCallback) {
        geocoder.geocode(request, callback, errorCallback);
    }
}
