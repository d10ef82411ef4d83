/*
 * Singleton that holds the current session token. fetchAddress sends that token with a
 * place-details request and replaces it with a fresh UUID. It then turns the response's result map
 * into an Address, which it emits through a Single.
 */
package via.rider.util;

import android.location.Address;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Single;
import via.rider.ViaRiderApplication;
import via.rider.frontend.geoapi.PlaceDetailsRequest;

import viavan.rider.R;

/**
 * Place lookups of one autocomplete session: the suggestions of a search share a session token,
 * and fetching a picked place's details ends the session (the next search gets a new token).
 */
public final class PlacesService {
    private static final PlacesService INSTANCE = new PlacesService();
    /**
     * Guarded by this object's lock: read in getSessionToken and swapped in fetchAddress.
     */
    private String sessionToken = UUID.randomUUID().toString();

    private PlacesService() {
    }

    public static PlacesService getInstance() {
        return INSTANCE;
    }

    public synchronized String getSessionToken() {
        return sessionToken;
    }

    /** The place's address with its position and formatted line. */
    public Single<Address> fetchAddress(String placeId) {
        String token;
        // The token is read and replaced under one lock, so two concurrent fetches never send the
        // same token.
        synchronized (this) {
            token = sessionToken;
            sessionToken = UUID.randomUUID().toString();
        }
        // The API key is read from a string resource through the application instance.
        String key = ViaRiderApplication.getInstance().getString(R.string.string_google_maps_api_key);
        // The request is built and sent only when the Single is subscribed, but the token has
        // already been rotated when fetchAddress is called.
        return Single.create(emitter -> new PlaceDetailsRequest(placeId, key, token).createRequest(
                response -> {
                    // A result without geometry.location gives null, which becomes an
                    // IllegalStateException error.
                    Address address = toAddress(response.getResult());
                    if (address != null) {
                        emitter.onSuccess(address);
                    } else {
                        emitter.onError(new IllegalStateException("No location for place " + placeId));
                    }
                },
                emitter::onError).send());
    }

    @SuppressWarnings("unchecked")
    static Address toAddress(Map<String, Object> result) {
        // Expects the shape result.geometry.location with lat and lng inside; a missing or non-map
        // link at any step returns null.
        Object geometry = result != null ? result.get("geometry") : null;
        Object location = geometry instanceof Map ? ((Map<String, Object>) geometry).get("location") : null;
        if (!(location instanceof Map)) {
            return null;
        }
        Map<String, Object> latLng = (Map<String, Object>) location;
        Address address = new Address(Locale.getDefault());
        // lat and lng are cast to Number, so a missing or non-numeric value throws here instead of
        // returning null.
        address.setLatitude(((Number) latLng.get("lat")).doubleValue());
        address.setLongitude(((Number) latLng.get("lng")).doubleValue());
        // formatted_address is optional; without it, the address carries only its position.
        Object formatted = result.get("formatted_address");
        if (formatted != null) {
            address.setAddressLine(0, formatted.toString());
        }
        return address;
    }
}
