/*
 * Turns a geocode status into a RuntimeException that names the status. A warning is logged first
 * for five known failure statuses.
 */
package via.rider.util.geocode.google;

import via.rider.frontend.entity.geocode.GeocodeStatus;
import via.rider.util.Logger;

class GeocodeStatusErrors {

    private static final Logger logger = Logger.getLogger(GeocodeStatusErrors.class);

    static RuntimeException statusToException(GeocodeStatus status) {

        // This is handled separately because status.name() below would throw on null.
        if (status == null) {
            return new RuntimeException("Google Geocode Failed with null status");
        }

        // Statuses not listed here, such as OK, log nothing but still produce an exception.
        switch (status) {
            case INVALID_REQUEST:
                logger.warn("Invalid Request for url");
                break;

            case UNKNOWN_ERROR:
                logger.warn("Unknown Error");
                break;

            case ZERO_RESULTS:
                logger.warn("Zero results from google predictions web api for type address");
                break;

            case OVER_QUERY_LIMIT:
                logger.warn("Query quota exceeded error in google predictions web api");
                break;

            case REQUEST_DENIED:
                logger.warn("Request denied in google predictions web api");
                break;
        }

        return new RuntimeException("Google Geocode Failed with " + status.name());
    }
}
