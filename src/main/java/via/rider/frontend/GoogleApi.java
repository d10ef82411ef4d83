/*
 * Declares Retrofit calls that go straight to Google Maps web services: walking directions, place
 * details, autocomplete, forward and reverse geocoding, snap-to-roads and Street View metadata.
 * Each @GET carries an absolute URL, so Retrofit ignores the client's base URL for these calls.
 * Fixed query parts written in the URL are kept, and the @Query arguments are appended to them. No
 * request is sent until the caller executes or enqueues the returned Call.
 */
package via.rider.frontend;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import via.rider.frontend.response.AutocompleteResponse;
import via.rider.frontend.response.DirectionsResponse;
import via.rider.frontend.response.GeocodeResponse;
import via.rider.frontend.response.PlaceDetailsResponse;
import via.rider.frontend.response.SnapToRoadResponse;

public interface GoogleApi {

    /**
     * Walking mode and a single route are fixed in the URL, so only origin, destination and key
     * change from call to call.
     */
    @GET("https://maps.googleapis.com/maps/api/directions/json?mode=walking&alternatives=false")
    Call<DirectionsResponse> getDirections(@Query(value = "origin") String origin,
                                           @Query(value = "destination") String destination,
                                           @Query(value = "key") String key);


    /**
     * The fields parameter limits the reply to geometry and name. Passing the same sessiontoken
     * that getAutocomplete used puts this lookup in the same Google session-token group.
     */
    @GET("https://maps.googleapis.com/maps/api/place/details/json?fields=geometry,name")
    Call<PlaceDetailsResponse> getPlaces(@Query(value = "placeid") String placeid,
                                         @Query(value = "key") String key,
                                         @Query(value = "sessiontoken") String sessionToken);

    @GET("https://maps.googleapis.com/maps/api/place/autocomplete/json")
    Call<AutocompleteResponse> getAutocomplete(@Query(value = "input") String input,
                                               @Query(value = "key") String key,
                                               @Query(value = "location") String location,
                                               @Query(value = "radius") String radius,
                                               @Query(value = "sessiontoken") String sessionToken);

    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Call<GeocodeResponse> getGoogleReverseGeocode(@Query(value = "key") String key,
                                                  @Query(value = "latlng")String latLng);

    @GET("https://maps.googleapis.com/maps/api/geocode/json")
    Call<GeocodeResponse> getGoogleGeocode(@Query(value = "key") String key,
                                           @Query(value = "address") String address);
    /**
     * The boolean is rendered as "true" or "false" in the query string.
     */
    @GET("https://roads.googleapis.com/v1/snapToRoads")
    Call<SnapToRoadResponse> getSnapToRoad(@Query(value = "path") String path,
                                           @Query(value = "interpolate") boolean interpolate,
                                           @Query(value = "key") String key);

    @GET("https://maps.googleapis.com/maps/api/streetview/metadata")
    Call<Object> getStreetViewMetadata(@Query(value = "location") String location, @Query(value = "key") String key, @Query(value = "heading") Double heading);

    }
