/*
 * Forwards a tap on the remove-passenger button to the presenter's removePassenger, which either
 * posts a count-changed event or lowers the count by one.
 */
package via.rider.controllers;

import android.view.View;

import via.rider.components.ViewClickListener;

class RemovePassengersClickListener extends ViewClickListener {

    final RideMarkerPresenter presenter;

    RemovePassengersClickListener(RideMarkerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewClick(View v) {
        presenter.removePassenger();
    }
}
