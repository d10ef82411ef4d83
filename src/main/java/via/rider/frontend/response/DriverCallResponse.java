package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DriverCallResponse extends ApiResponse {

    private final String driverCallInfo;

    @JsonCreator
    public DriverCallResponse(
            @JsonProperty("uuid") String uuid,
            @JsonProperty("driver_call_info") String driverCallInfo) {
        super(uuid);
        this.driverCallInfo = driverCallInfo;
    }

    /** What the rider is told about the requested call (e.g. that the driver will call shortly). */
    public String getDriverCallInfo() {
        return driverCallInfo;
    }
}
