package via.rider.frontend.model.address;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;
import via.rider.frontend.entity.client.AppInfo;
import via.rider.frontend.entity.client.TimeInfo;

/**
 * Client details sent with every request: the device and app, and the time and place of the call.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressLookup implements Serializable {
    @JsonProperty("device_info")
    private AppInfo mDeviceInfo;
    @JsonProperty("time_info")
    private TimeInfo mTimeInfo;

    @JsonCreator
    public AddressLookup(@JsonProperty("device_info") AppInfo deviceInfo,
                         @JsonProperty("time_info") TimeInfo timeInfo) {
        mDeviceInfo = deviceInfo;
        mTimeInfo = timeInfo;
    }
}
