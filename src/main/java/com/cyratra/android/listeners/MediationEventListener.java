package com.cyratra.android.listeners;

import androidx.annotation.Keep;

/**
 * Interface which presents all mediation listener callbacks.
 * Publisher can use this interface in order to get notification from each widget.
 */

@Keep
public interface MediationEventListener {
    /**
     * Mediation ad lifecycle callbacks, one for each widget event.
     */
    void onAdLoaded();

    void onAdOpened();

    void onAdFailedToLoad(String reason);

    void onAdLeftApplication();

    void onAdClicked();

    void onAdClosed();
}
