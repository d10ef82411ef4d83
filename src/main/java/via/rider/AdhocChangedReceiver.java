/*
 * Broadcast receiver whose handler returns without reading the intent or context, so any broadcast
 * it is registered for has no effect.
 */
package via.rider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import via.rider.util.Logger;

public class AdhocChangedReceiver extends BroadcastReceiver {
    private static final Logger logger = Logger.getLogger(AdhocChangedReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
