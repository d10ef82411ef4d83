package via.rider.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import via.rider.ViaRiderApplication;
import via.rider.util.DialogUtils;

/** Network changes while a screen is resumed: the app's online flag follows, and going offline shows the no-connection dialog. */
class ConnectivityReceiver extends BroadcastReceiver {

    final ViaRiderActivity activity;

    ConnectivityReceiver(ViaRiderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean online = activity.isNetworkAvailable();
        ViaRiderActivity.logger.debug("Connectivity changed, online: " + online);
        ViaRiderApplication.getInstance().setDeviceOnline(online);
        if (!online && !activity.isFinishing()) {
            DialogUtils.showNoConnectionDialog(activity);
        }
    }
}
