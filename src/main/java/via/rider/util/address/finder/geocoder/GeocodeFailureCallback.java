package via.rider.util.address.finder.geocoder;

/** Told why a lookup gave no address. */
public interface GeocodeFailureCallback {
    void onFailure(Throwable cause);
}
