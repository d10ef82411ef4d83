/*
 * Reports how a location lookup went: which provider answered, which kind of request it was, how
 * long it ran and the raw response text, sent as a Transaction event. The four-argument
 * constructor fills the shared attributes. The five-argument one chains to it and then adds the
 * error message when there is one.
 */
package via.rider.events.navigation;

import com.mparticle.MParticle;

import via.rider.analytics.BaseEvent;

public class LocationApisResponseEvent extends BaseEvent {

    //#####################################################################
    //####################                     ############################
    //####################   CONSTS & ENUMS    ############################
    //####################                     ############################
    //#####################################################################

    public enum MapsApiProvider {
        SERVER_PROXY, GOOGLE
    }

    public enum ApiType {
        AUTOCOMPLETE, REVERSE_GEOCODE, GEOCODE, DETAILS, SNAP_TO_ROADS, DIRECTIONS
    }

    public static final String LOCATION_APIS_RESPONSE_EVENT = "location_apis_response";

    //#####################################################################
    //#####################                    ############################
    //#####################  PUBLIC METHODS    ############################
    //#####################                    ############################
    //#####################################################################

    public LocationApisResponseEvent(MapsApiProvider mapsApiProvider, ApiType apiType, long runTime, String apiResponse) {
        // Enum names are lowercased for the attribute values, so REVERSE_GEOCODE becomes
        // reverse_geocode and SERVER_PROXY becomes server_proxy. A null provider or type throws
        // NullPointerException here.
        getAttributes().put("maps_api_provider", mapsApiProvider.name().toLowerCase());
        getAttributes().put("api_type", apiType.name().toLowerCase());
        // runTime is written as a plain decimal string, e.g. 250 gives "250".
        getAttributes().put("run_time", String.valueOf(runTime));
        getAttributes().put("api_response", apiResponse);
    }

    @Override
    public String getEventType() {
        return MParticle.EventType.Transaction.toString();
    }

    public LocationApisResponseEvent(MapsApiProvider mapsApiProvider, ApiType apiType, long runTime, String apiResponse, String errorMessage) {
        this(mapsApiProvider, apiType, runTime, apiResponse);

        // A null errorMessage leaves the error_msg key out entirely rather than storing a null
        // value.
        if (errorMessage != null) {
            getAttributes().put("error_msg", errorMessage);
        }
    }

    @Override
    public String getEventName() {
        return LOCATION_APIS_RESPONSE_EVENT;
    }
}
