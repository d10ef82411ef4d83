/*
 * Posts a BackgroundInitTask through the marker presenter when the drop-off info bubble is tapped,
 * the same event a tap on the drop-off marker posts.
 */
package via.rider.controllers;

import android.view.View;

import via.rider.components.ViewClickListener;
import via.rider.eventbus.event.BackgroundInitTask;

class DropoffInfoBubbleClickListener extends ViewClickListener {

    final RideMarkerPresenter presenter;

    DropoffInfoBubbleClickListener(RideMarkerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewClick(View view) {
        presenter.postEvent(new BackgroundInitTask());
    }
}
