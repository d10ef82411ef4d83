package com.aldabex.mobile.fortersdk.integrationkit;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aldabex.mobile.fortersdk.utils.DeviceInfo;
import com.aldabex.mobile.fortersdk.utils.HashUtils;

/**
 * An abstract utility class to help with gathering the device unique ID which is used by the library.
 */
public abstract class DeviceIdProvider {

    /**
     * Gets the device ID used by the library.
     * @param context Context to fetch the id with
     * @return the device ID
     */
    @NonNull
    public static String getDeviceId(@NonNull Context context) {
        // Thin pass-through that returns whatever DeviceInfo gives for this context.
        return DeviceInfo.getDeviceId(context);
    }

    /**
     * Gets the carrier name of the device.
     * @param context Context to get carrier name with
     *
     * @return String or null to present the carrier name.
     */
    @Nullable
    public static String getCarrierName(@NonNull Context context) {
        // May return null, so callers must handle that case.
        return HashUtils.getCarrierName(context);
    }
}
