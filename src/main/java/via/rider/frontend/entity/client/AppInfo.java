/*
 * Describes the client app and device to the server: app kind, version, platform, identifiers,
 * device model and OS. Jackson fills the nine fields through the creator constructor and writes
 * them back through the annotated private fields, since there are no getters. Unknown keys are
 * ignored.
 */
package via.rider.frontend.entity.client;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppInfo implements Serializable {
    @JsonProperty("app_type")
    private AppType mAppType;
    @JsonProperty("app_version")
    private VersionInfo mAppVersion;
    @JsonProperty("platform")
    private PlatformType mPlatform;
    @JsonProperty("app_id")
    private String mAppId;
    @JsonProperty("manufacturer")
    private String mManufacturer;
    @JsonProperty("model")
    private String mModel;
    @JsonProperty("os_version")
    private String mOsVersion;
    @JsonProperty("device_id")
    private String mDeviceId;
    /**
     * Boxed Boolean, so a missing is_kiosk key leaves this null instead of false.
     */
    @JsonProperty("is_kiosk")
    private Boolean mKiosk;

    /**
     * Enum parameters are matched by constant name, so app_type has to read RIDER and platform has
     * to read ANDROID.
     */
    @JsonCreator
    public AppInfo(@JsonProperty("app_type") AppType appType,
                   @JsonProperty("app_version") VersionInfo appVersion,
                   @JsonProperty("platform") PlatformType platform,
                   @JsonProperty("app_id") String appId,
                   @JsonProperty("manufacturer") String manufacturer,
                   @JsonProperty("model") String model,
                   @JsonProperty("os_version") String osVersion,
                   @JsonProperty("device_id") String deviceId,
                   @JsonProperty("is_kiosk") Boolean kiosk) {
        mAppType = appType;
        mAppVersion = appVersion;
        mPlatform = platform;
        mAppId = appId;
        mManufacturer = manufacturer;
        mModel = model;
        mOsVersion = osVersion;
        mDeviceId = deviceId;
        mKiosk = kiosk;
    }
}
