/*
 * Reply for manual selection whitelists. It holds the allowed locations, whether the service is
 * active, whether manual selection appears at dropoff, and the header and body of the error shown
 * when the service is inactive. All values enter through the Jackson creator and are final.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import via.rider.frontend.entity.ride.WhitelistLocation;

public class ManualSelectionWhitelistsResponse extends ApiResponse {

    /**
     * Null when the reply has no "locations" array.
     */
    private final List<WhitelistLocation> mLocations;
    /**
     * A primitive boolean: under Jackson's default settings, a missing "service_active" key reads
     * as false, the same as an explicit false.
     */
    private final boolean mServiceActive;
    /**
     * Same default as the service flag: an absent key means false.
     */
    private final boolean mShowManualSelectionAtDropoff;
    /**
     * Header and body texts for the inactive-service case; null when the server omits them.
     */
    private final String mServiceInactiveErrorHeader;
    private final String mServiceInactiveErrorBody;

    @JsonCreator
    public ManualSelectionWhitelistsResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("locations") List<WhitelistLocation> locations,
            @JsonProperty("service_active") boolean serviceActive,
            @JsonProperty("show_manual_selection_at_dropoff") boolean showManualSelectionAtDropoff,
            @JsonProperty("service_inactive_error_header") String serviceInactiveErrorHeader,
            @JsonProperty("service_inactive_error_body") String serviceInactiveErrorBody) {
        super(uuid);
        mLocations = locations;
        mServiceActive = serviceActive;
        mShowManualSelectionAtDropoff = showManualSelectionAtDropoff;
        mServiceInactiveErrorHeader = serviceInactiveErrorHeader;
        mServiceInactiveErrorBody = serviceInactiveErrorBody;
    }

    @JsonProperty("locations")
    public List<WhitelistLocation> getLocations() {
        return mLocations;
    }

    @JsonProperty("service_active")
    public boolean isServiceActive() {
        return mServiceActive;
    }

    @JsonProperty("show_manual_selection_at_dropoff")
    public boolean isShowManualSelectionAtDropoff() {
        return mShowManualSelectionAtDropoff;
    }

    @JsonProperty("service_inactive_error_header")
    public String getServiceInactiveErrorHeader() {
        return mServiceInactiveErrorHeader;
    }

    @JsonProperty("service_inactive_error_body")
    public String getServiceInactiveErrorBody() {
        return mServiceInactiveErrorBody;
    }
}
