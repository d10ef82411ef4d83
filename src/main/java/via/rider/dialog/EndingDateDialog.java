/*
 * Builds a floating dialog around a day wheel filled with the given days. It preselects the
 * current end date when the wheel holds it. On Done it closes and reports the wheel's current
 * date.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;

import java.util.Date;
import java.util.List;

import via.rider.components.timepicker.timeslots.WheelDayPicker;
import viavan.rider.R;

/** Picks the last day of a repeating ride from the days that have slots. */
public class EndingDateDialog extends Dialog {

    public interface EndingDateListener {
        void onEndDateSelected(Date date);
    }

    public EndingDateDialog(Activity activity, List<Date> days, Date endDate, EndingDateListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);
        setContentView(R.layout.dialog_ending_date);
        WheelDayPicker picker = findViewById(R.id.wdpEndingDate);
        picker.setShowNow(false);
        picker.setDays(days);
        // getPositionOf gives -1 for a date that is not in the list, and the wheel then keeps
        // whatever selection setDays left.
        if (endDate != null && picker.getPositionOf(endDate) != -1) {
            picker.setSelectedItemPosition(picker.getPositionOf(endDate));
        }
        findViewById(R.id.btnEndingDateDone).setOnClickListener(v -> {
            dismiss();
            listener.onEndDateSelected(picker.getCurrentDate());
        });
    }
}
