package via.rider.util;

import via.rider.ViaRiderApplication;
import viavan.rider.R;

/** The services (ride kinds) this build of the app offers. */
public final class ServiceUtils {

    private ServiceUtils() {
    }

    public static int getServiceCount() {
        return ViaRiderApplication.getInstance().getResources().getInteger(R.integer.service_count);
    }
}
