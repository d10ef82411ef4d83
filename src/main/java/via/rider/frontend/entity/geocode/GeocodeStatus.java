package via.rider.frontend.entity.geocode;

/**
 * The status a geocoding answer carries.
 */
public enum GeocodeStatus {
    OK, ZERO_RESULTS, OVER_QUERY_LIMIT, REQUEST_DENIED, INVALID_REQUEST, UNKNOWN_ERROR
}
