/*
 * Posts a BackgroundInitTask through the marker presenter when the drop-off marker is tapped, the
 * same event a tap on its info bubble posts.
 */
package via.rider.controllers;

import android.view.View;

import via.rider.components.ViewClickListener;
import via.rider.eventbus.event.BackgroundInitTask;

class DropoffMarkerClickListener extends ViewClickListener {

    final RideMarkerPresenter presenter;

    DropoffMarkerClickListener(RideMarkerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewClick(View view) {
        presenter.postEvent(new BackgroundInitTask());
    }
}
