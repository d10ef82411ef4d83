/*
 * Drives ConnectivityUtils through three active networks set in turn on Robolectric's shadow
 * ConnectivityManager: wifi, then mobile, then none. isWifiConnected and isMobileConnected must
 * each be true only for their own network type, and both must be false when no active network is
 * set.
 */
package com.aldabex.mobile.fortersdk.integrationkit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK runs in any host app
public class ConnectivityUtilsTest {
    @Test
    public void tellsWifiFromMobileAndNoNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The arguments are the detailed state, network type, subtype 0, available true and state
        // CONNECTED. Each call replaces the active network info, so each pair of assertions sees
        // only the network set just above it.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ConnectivityUtils.isWifiConnected(context));
        assertFalse(ConnectivityUtils.isMobileConnected(context));

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ConnectivityUtils.isMobileConnected(context));
        assertFalse(ConnectivityUtils.isWifiConnected(context));

        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(ConnectivityUtils.isMobileConnected(context));
        assertFalse(ConnectivityUtils.isWifiConnected(context));
    }
}
