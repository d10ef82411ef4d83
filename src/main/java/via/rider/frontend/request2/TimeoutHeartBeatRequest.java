/*
 * Reports the client's state for a city: a list of waypoints, a credentials id, the battery
 * percent and whether the app is in the foreground. These travel alongside the credentials, city
 * id and client details of CityScopedRequest.
 */
package via.rider.frontend.request2;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.util.List;
import via.rider.frontend.model.address.AddressLookup;
import via.rider.frontend.entity.auth.Credentials;
import via.rider.frontend.model.location.Waypoint;

public class TimeoutHeartBeatRequest extends CityScopedRequest {

    private final List<Waypoint> mWaypoints;
    private final Long mCredentialsId;
    private final Integer mBatteryPercent;
    /**
     * A primitive, unlike the boxed fields, so it can never be null. With Jackson's default
     * settings, a missing is_foreground key yields false.
     */
    private final boolean mForeground;

    /**
     * Here waypoints comes before client_details, unlike most requests in this package. Jackson
     * binds by key, but direct Java callers must keep this order.
     */
    @JsonCreator
    public TimeoutHeartBeatRequest(
            @JsonProperty("whos_asking") Credentials whosAsking,
            @JsonProperty("city_id") Long cityId,
            @JsonProperty("waypoints") List<Waypoint> waypoints,
            @JsonProperty("client_details") AddressLookup clientDetails,
            @JsonProperty("credentials_id") Long credentialsId,
            @JsonProperty("battery_percent") Integer batteryPercent,
            @JsonProperty("is_foreground") boolean isForeground) {
        super(whosAsking, cityId, clientDetails);
        mWaypoints = waypoints;
        mCredentialsId = credentialsId;
        mBatteryPercent = batteryPercent;
        mForeground = isForeground;
    }

    @JsonProperty("waypoints")
    public List<Waypoint> getWaypoints() {
        return mWaypoints;
    }

    @JsonProperty("credentials_id")
    public Long getCredentialsId() {
        return mCredentialsId;
    }

    @JsonProperty("battery_percent")
    public Integer getBatteryPercent() {
        return mBatteryPercent;
    }

    @JsonProperty("is_foreground")
    public boolean isForeground() {
        return mForeground;
    }
}
