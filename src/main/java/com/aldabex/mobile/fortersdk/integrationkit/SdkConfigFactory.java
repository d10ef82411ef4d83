package com.aldabex.mobile.fortersdk.integrationkit;

import androidx.annotation.NonNull;

import core.tracking.mobile.sdk.engine.Logger;
import core.tracking.mobile.sdk.model.SdkConfig;

import com.aldabex.mobile.fortersdk.utils.DeviceUtils;

/**
 * Holds only static members.
 */
public abstract class SdkConfigFactory {

    /**
     * Creates an SDK Config.
     * @param siteId Customer site ID
     * @param mobileUser Mobile unique ID
     * @param accountId Account ID
     * @return The new configuration for working with the library.
     */
    @NonNull
    public static SdkConfig createConfig(String siteId, String mobileUser, String accountId) {
        // A missing or empty site ID is only reported. The config is still built and returned.
        if (siteId == null || siteId.equals("")) {
            Logger.getInstance().reportError(String.format("Tried to generate SDKConf without site ID. mobileUid: %s | accountId: %s", mobileUser, accountId));
        }

        SdkConfig sdkConf = new SdkConfig(siteId, mobileUser);
        sdkConf.setAccountId(accountId);
        sdkConf.setUserAgent(DeviceUtils.getUserAgent());
        sdkConf.setMode(0);
        return sdkConf;
    }
}
