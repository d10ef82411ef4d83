/*
 * Broadcast receiver that, on a locale change, logs the new default country code and then reloads
 * the app configurations through ConfigRefresher using the broadcast's context.
 */
package via.rider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

import via.rider.util.ConfigRefresher;

class LocaleChangedReceiver extends BroadcastReceiver {
    final ViaRiderApplication application;

    LocaleChangedReceiver(ViaRiderApplication application) {
        this.application = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String country = Locale.getDefault().getCountry();
        application.logger.info("Locale changed to: " + country);
        // Reloading uses the receiver's context argument, not the application field.
        ConfigRefresher.loadConfigurations(context);
    }
}
