/*
 * Gathers device, app, network and account facts into one app/active event. Each setter stores its
 * value under a fixed data key through BaseEvent.put, so a second call with the same key replaces
 * the first value and a null argument is sent as JSON null. The timestamp is the moment of
 * construction, not the moment the fields are filled in or the event is sent.
 */
package core.tracking.mobile.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import core.tracking.mobile.sdk.events.BaseEvent;

/** The device and app facts sent when the app becomes active. */
public class AppActiveEvent extends BaseEvent {
    /**
     * The type is fixed, and the timestamp comes from the clock at this call.
     */
    public AppActiveEvent() {
        super("app/active");
    }

    /**
     * Values arrive as text already formatted by the caller; this event does no parsing, range
     * check or trimming.
     */
    public void setDeviceId(String v) { put("deviceId", v); }
    public void setApplicationId(String v) { put("applicationId", v); }
    public void setAppVersion(String v) { put("appVersion", v); }
    public void setLanguage(String v) { put("language", v); }
    public void setInputMethods(String v) { put("inputMethods", v); }
    public void setCurrency(String v) { put("currency", v); }
    public void setFreeDiskSpace(String v) { put("freeDiskSpace", v); }
    public void setTotalDiskSpace(String v) { put("totalDiskSpace", v); }
    public void setRooted(String v) { put("rooted", v); }
    /**
     * Structured values such as build info are stored as nested JSON objects, not flattened into
     * separate keys.
     */
    public void setBuildInfo(JSONObject v) { put("buildInfo", v); }
    public void setOsVersion(String v) { put("osVersion", v); }
    public void setBuildId(String v) { put("buildId", v); }
    public void setBrand(String v) { put("brand", v); }
    public void setPlatform(String v) { put("platform", v); }
    public void setHardwareId(String v) { put("hardwareId", v); }
    public void setScreenSize(String v) { put("screenSize", v); }
    public void setUserAgent(String v) { put("userAgent", v); }
    public void setElapsedRealtime(String v) { put("elapsedRealtime", v); }
    public void setTimeZone(String v) { put("timeZone", v); }
    public void setLocale(String v) { put("locale", v); }
    public void setCountry(String v) { put("country", v); }
    public void setSdkVersion(String v) { put("sdkVersion", v); }
    public void setRoaming(String v) { put("roaming", v); }
    public void setSimOperatorName(String v) { put("simOperatorName", v); }
    public void setNetworkOperatorName(String v) { put("networkOperatorName", v); }
    public void setNetworkType(String v) { put("networkType", v); }
    public void setNetworkMcc(String v) { put("networkMcc", v); }
    public void setSimMcc(String v) { put("simMcc", v); }
    public void setNetworkMnc(String v) { put("networkMnc", v); }
    public void setSimMnc(String v) { put("simMnc", v); }
    /**
     * The accounts array is stored as given, keeping its order.
     */
    public void setAccounts(JSONArray v) { put("accounts", v); }
    public void setInstallNonMarketApps(String v) { put("installNonMarketApps", v); }
    public void setRingtones(JSONObject v) { put("ringtones", v); }
    public void setUserInfo(JSONObject v) { put("userInfo", v); }
    public void setInstalledApps(JSONObject v) { put("installedApps", v); }
    /**
     * No field is required: data carries only the keys whose setters were called, so an unset fact
     * is absent rather than null.
     */
    public void setInstallSource(String v) { put("installSource", v); }
}
