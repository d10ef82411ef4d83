package via.rider.helpers.device;

import android.content.Context;

import via.rider.ViaRiderApplication;

/** Puts the device id into the error reports of this run. */
public class DeviceIdReporter {

    private final Context context;

    public DeviceIdReporter(Context context) {
        this.context = context;
    }

    public void report(String deviceId) {
        ViaRiderApplication.getInstance().getErrorReporter().log("device_id: " + deviceId);
    }
}
