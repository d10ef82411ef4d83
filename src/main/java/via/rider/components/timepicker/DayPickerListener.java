/*
 * Passes day changes from a WheelDayPicker to ProposalPreschedulingView.onDaySelected, which
 * ignores them while that view is hidden. It also reports its own readiness to
 * PickerCallbacks.notifyPickerReady, passing itself rather than the view.
 */
package via.rider.components.timepicker;

import java.util.Date;

import via.rider.components.timepicker.timeslots.WheelDayPicker;
import via.rider.components.timepicker.timeslots.PickerCallbacks;

/**
 * Listener on wheel day picker
 */

public final class DayPickerListener implements WheelDayPicker.OnDaySelectedListener {

    private final ProposalPreschedulingView view;

    public DayPickerListener(ProposalPreschedulingView view) {
        this.view = view;
    }

    @Override
    public final void onEndDateChanged(WheelDayPicker picker, int data, String text, Date date) {
        view.onDaySelected(picker, data, text, date);
    }

    @Override
    public void onPickerReady() {
        PickerCallbacks.notifyPickerReady(this);
    }
}
