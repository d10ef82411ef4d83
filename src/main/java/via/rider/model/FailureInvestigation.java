/*
 * Captures, at construction, the caller's simple class name, a free-text detail and a connectivity
 * check against the application instance. It exposes them through getters and as a three-entry
 * string map, which toString also prints.
 */
package via.rider.model;

import java.util.HashMap;
import java.util.Map;

import via.rider.ViaRiderApplication;
import via.rider.util.NetworkUtils;

/** Where in the code a request was made and whether the device was online then; sent with its failure. */
public class FailureInvestigation {

    private final String placeInCode;
    private final String placeInCodeDetail;
    private final boolean connectivity;

    public FailureInvestigation(Class<?> place, String detail) {
        placeInCode = place.getSimpleName();
        placeInCodeDetail = detail;
        // Connectivity is read only once, so it reflects the moment this object is built, not the
        // moment getAttributes is later called.
        connectivity = NetworkUtils.isNetworkConnected(ViaRiderApplication.getInstance());
    }

    public String getPlaceInCode() { return placeInCode; }
    public String getPlaceInCodeDetail() { return placeInCodeDetail; }
    public boolean hasConnectivity() { return connectivity; }

    public Map<String, String> getAttributes() {
        Map<String, String> map = new HashMap<>();
        map.put("place_in_code", placeInCode);
        map.put("place_in_code_detail", placeInCodeDetail);
        map.put("has_connectivity", String.valueOf(connectivity));
        return map;
    }

    @Override
    public String toString() {
        return "FailureInvestigation" + getAttributes();
    }
}
