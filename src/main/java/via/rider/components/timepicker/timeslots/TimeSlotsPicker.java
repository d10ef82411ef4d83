package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;

/** The time slot picker the map screen's ride controller shows. */
public class TimeSlotsPicker extends RideSchedulePicker {

    public TimeSlotsPicker(Context context) {
        super(context);
    }

    public TimeSlotsPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
