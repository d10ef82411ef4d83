/*
 * Turns free-text location queries into Android Address lists through a Places autocomplete
 * request, lists saved favorites with one favorite type left out, and resolves a suggestion's
 * place id into a full address. Geocoding starts at geocodeAddress and picks one bias point: the
 * device's current position for pickup or favorite lookups when location permission is granted,
 * otherwise the city center. It sends one request and passes the parsed predictions to the
 * GeocodeListener through GeocodeResponseHandler. reverseGeocode fetches on the io scheduler and
 * reports on the main thread through AddressCallback.
 */
package via.rider.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import via.rider.ViaRiderApplication;
import via.rider.callbacks.GeocodeListener;
import via.rider.frontend.entity.location.CityInfo;
import via.rider.frontend.entity.places.PlacePrediction;
import via.rider.frontend.listener.ResponseListener;
import via.rider.frontend.geoapi.ProxyRequestFactory;
import via.rider.frontend.geoapi.AutocompleteRequestFactory;
import via.rider.frontend.response.AutocompleteResponse;
import via.rider.model.Place;
import via.rider.model.SuggestionItem;
import via.rider.model.AddressType;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.util.text.format.TextFormatter;

import viavan.rider.R;

public class AddressUtils {

    /**
     * Called on the main thread with the rebuilt suggestion, or with onError if the fetch fails;
     * neither fires when the suggestion has no place id.
     */
    public interface AddressCallback {
        void onAddressResolved(SuggestionItem suggestion);
        void onError();
    }

    private static final Logger log = Logger.getLogger(AddressUtils.class);

    /**
     * Sends one autocomplete request per call, or none when cityInfo is null, and then the
     * listener is never called. The flag records whether the asynchronous current-location path
     * has taken over; without it, a pickup lookup with permission would also send a city-center
     * request. addressType must be non-null because equals is called on it.
     */
    @SuppressLint("MissingPermission")
    private static void geocodeWithCurrentLocation(Context context, String locationDescription, CityInfo cityInfo, GeocodeListener listener, AddressType addressType, GoogleApiClient googleApiClient) {
        if(cityInfo != null){
            boolean geocodeWithCityCenter = true;
            if (addressType.equals(AddressType.PICKUP) || addressType.equals(AddressType.FAVORITE)) {
                if (PermissionHelper.hasPermissions(context, PermissionHelper.LOCATION_PERMISSIONS)) {
                    geocodeWithCityCenter = false;
                    // The position arrives later through the executor's callback; if it is
                    // unavailable, the query still runs with the city center as its bias.
                    BackgroundExecutor.getInstance().getCurrentLatLng(currentLatLng -> {
                                if (currentLatLng != null) {
                                    requestGeocode(locationDescription, listener, formatLatLng(currentLatLng));
                                } else {
                                    requestGeocode(locationDescription, listener, formatCityCenter(cityInfo));
                                }
                            }
                    );
                }
            }
            if (geocodeWithCityCenter) {
                requestGeocode(locationDescription, listener, formatCityCenter(cityInfo));
            }
        }

    }

    @NonNull
    private static String formatLatLng(@NonNull LatLng latLng) {
        // Joins the coordinates as "lat,lng": 32.08 and 34.78 give "32.08,34.78", the bias format
        // requestGeocode sends.
        return latLng.latitude + "," + latLng.longitude;
    }

    @NonNull
    private static String formatCityCenter(@NonNull CityInfo cityInfo) {
        return cityInfo.getCityCenter().getLat() + "," + cityInfo.getCityCenter().getLng();
    }

    /**
     * A radius of "300" is sent only together with a bias point, and a null bias sends neither. On
     * a request error the listener gets null, the same value an empty result produces, so callers
     * cannot tell the two cases apart.
     */
    private static void requestGeocode(String locationDescription, GeocodeListener listener, String locationBiasing) {
        ProxyRequestFactory googleAutocompleteRequestFactory = new AutocompleteRequestFactory(locationDescription,
                ViaRiderApplication.getInstance().getString(R.string.string_google_maps_api_key), locationBiasing != null ? "300" : null, locationBiasing, PlacesService.getInstance().getSessionToken());
        googleAutocompleteRequestFactory.createRequest(new GeocodeResponseHandler(listener),
                error -> {
                    log.error("Illegal response from google maps API");
                    if (listener != null) {
                        listener.onAddressesReceived(null);
                    }
                }).send();
    }

    public static void geocodeAddress(Context context, String locationDescription, CityInfo cityInfo, GeocodeListener listener, AddressType addressType, GoogleApiClient googleClientApi){
        geocodeWithCurrentLocation(context, locationDescription, cityInfo, listener, addressType, googleClientApi);
    }

    /**
     * Does nothing at all when it was built with a null listener.
     */
    private static class GeocodeResponseHandler implements ResponseListener<AutocompleteResponse> {

        GeocodeListener listener;

        public GeocodeResponseHandler(GeocodeListener listener) {
            this.listener = listener;
        }


        @Override
        public void onResponse(AutocompleteResponse geocodeResponse) {
            ArrayList<Address> geocodedAddresses = new ArrayList<>();
            if (listener != null) {
                // A null response, a null list or an empty list all report null rather than an
                // empty list.
                if (geocodeResponse == null || geocodeResponse.getGeocodedAddressList() == null || geocodeResponse.getGeocodedAddressList().isEmpty()) {
                    listener.onAddressesReceived(null);
                } else {
                    // At most 10 predictions are turned into addresses
                    for (int i = 0; i < geocodeResponse.getGeocodedAddressList().size() && i < 10; i++) {
                        Bundle bundle = new Bundle();
                        // Each entry must be a PlacePrediction, or the cast throws. Address has no
                        // place-id field, so the id goes into the extras under a fixed key. For 15
                        // predictions, the listener gets the first 10 in response order.
                        PlacePrediction addressData = (PlacePrediction) geocodeResponse.getGeocodedAddressList().get(i);
                        bundle.putString("via.rider.activities.SuggestedAddressUtils.BUNDLE_PREDICTION_PLACE_ID", addressData.getPlaceId());
                        Address address = new Address(Locale.getDefault());
                        address.setFeatureName(TextFormatter.getInstance().format(addressData.getDescription()));
                        address.setExtras(bundle);
                        geocodedAddresses.add(address);
                    }
                    listener.onAddressesReceived(geocodedAddresses);
                }
            }
        }
    }

    /**
     * Returns home, then work, then custom favorites in repository order, skipping any whose type
     * equals favType. A null repository falls back to the shared instance. Home and work are also
     * skipped when their name is empty, and both must be non-null. Example: if favType is home's
     * type, the result is work plus every custom favorite of another type.
     */
    public static List<Place> getFavoritesExcluding(FavoritesAddressRepository favoritesAddressRepository,
                                                    int favType){

        List<Place> favoritePlaces = new ArrayList<>();

        if(favoritesAddressRepository == null) {
            favoritesAddressRepository = FavoritesAddressRepository.getInstance();
        }

        Place mHomeAddress = favoritesAddressRepository.getHomeFavorite();
        if (!TextUtils.isEmpty(mHomeAddress.getName()) && mHomeAddress.getFavoriteType() != favType) {
            favoritePlaces.add(mHomeAddress);
        }

        Place mWorkAddress = favoritesAddressRepository.getWorkFavorite();
        if (!TextUtils.isEmpty(mWorkAddress.getName()) && mWorkAddress.getFavoriteType() != favType) {
            favoritePlaces.add(mWorkAddress);
        }

        List<Place> customAddresses = favoritesAddressRepository.getCustomFavoritesOrdered();

        // Integer.MIN_VALUE means no custom favorite is excluded
        if (favType == Integer.MIN_VALUE) {
            favoritePlaces.addAll(customAddresses);
        } else {
            // The Integer.MIN_VALUE shortcut applies only to the custom favorites; home and work
            // are always compared with favType.
            for (int i = 0; i < customAddresses.size(); i++) {
                if (customAddresses.get(i).getFavoriteType() != favType) {
                    favoritePlaces.add(customAddresses.get(i));
                }
            }
        }

        return favoritePlaces;

    }

    @SuppressLint("CheckResult")
    public static void reverseGeocode(SuggestionItem suggestion, AddressCallback callback) {
        if (!TextUtils.isEmpty(suggestion.getPlaceId())) {
            PlacesService.getInstance().fetchAddress(suggestion.getPlaceId())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(address -> {
                        address.setAddressLine(0, suggestion.getPlace().getName());
                        if (callback != null) {
                            callback.onAddressResolved(new SuggestionItem(address, null));
                        }
                    }, error -> {
                        if (callback != null) {
                            callback.onError();
                        }
                    });
        }
    }
}
