/*
 * Opens the support centre screen on tap when the network is connected, and shows the
 * no-connection dialog otherwise.
 */
package via.rider.controllers;

import android.view.View;

import via.rider.activities.SupportCenterActivity;
import via.rider.components.ViewClickListener;
import via.rider.util.DialogUtils;
import via.rider.util.NetworkUtils;

class SupportClickListener extends ViewClickListener {

    final RideController controller;

    SupportClickListener(RideController controller) {
        this.controller = controller;
    }

    @Override
    public void onViewClick(View v) {
        if (NetworkUtils.isNetworkConnected(controller.activity)) {
            // The intent is built from the controller's activity and started through the
            // controller's context.
            controller.getContext().startActivity(SupportCenterActivity.createIntent(controller.activity));
        } else {
            DialogUtils.showNoConnectionDialog(controller.activity);
        }
    }
}
