/*
 * Click listener that, for any view it is attached to, posts a fresh ItemClickMonitorTask through
 * the prebooked controller's postEvent on every click.
 */
package via.rider.controllers;

import android.view.View;

import via.rider.components.ViewClickListener;
import via.rider.eventbus.event.ItemClickMonitorTask;

class EventPostClickListener extends ViewClickListener {
    final PrebookedController bookingController;

    EventPostClickListener(PrebookedController bookingController) {
        this.bookingController = bookingController;
    }

    @Override
    public void onClick(View view) {
        bookingController.postEvent(new ItemClickMonitorTask());
    }
}
