package via.rider.analytics.helper;

import via.rider.events.navigation.LocationApisResponseEvent.MapsApiProvider;

/** Flags as analytics attributes. */
public final class FlagFormatter {
    private FlagFormatter() {
    }

    /** "Yes" or "No". */
    public static String format(boolean flag) {
        return flag ? "Yes" : "No";
    }

    /** Google when the app calls Google's map APIs itself, else the server's proxy. */
    public static MapsApiProvider toMapsApiProvider(boolean useGoogleMapsApis) {
        return useGoogleMapsApis ? MapsApiProvider.GOOGLE : MapsApiProvider.SERVER_PROXY;
    }
}
