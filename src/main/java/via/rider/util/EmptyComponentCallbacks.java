/*
 * Implements all three ComponentCallbacks2 methods as no-ops, ignoring memory-trim, low-memory and
 * configuration-change events.
 */
package via.rider.util;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

public class EmptyComponentCallbacks implements ComponentCallbacks2 {
    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
