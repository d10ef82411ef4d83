/*
 * Shows the offered repeat options as a wheel, each labelled with its title, and hands each pick
 * to one listener. setOptions fills the wheel and then selects by type; setSelectedItem and
 * getOption both walk the current items for the first option whose type matches.
 */
package via.rider.components.timepicker.timeslots;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Date;
import java.util.List;

import via.rider.components.timepicker.WheelView;
import via.rider.frontend.entity.ride.prescheduled.RepeatOption;
import via.rider.frontend.entity.ride.prescheduled.RepeatType;

/** A wheel of the ways a ride can repeat (once, daily, weekly, ...). */
public class WheelRepeatPicker extends WheelView<RepeatOption> {

    public interface OnRepeatOptionSelectedListener {
        void onRepeatOptionChanged(RepeatOption option);
    }

    /**
     * Null until set, so picks made before then are not reported.
     */
    private OnRepeatOptionSelectedListener listener;

    public WheelRepeatPicker(Context context) {
        super(context);
    }

    public WheelRepeatPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRepeatOptionSelectionListener(OnRepeatOptionSelectedListener listener) {
        this.listener = listener;
    }

    /** Offers options with selected (or the first) chosen; scheduledDate is the ride's date. */
    public void setOptions(List<RepeatOption> options, RepeatType selected, Date scheduledDate) {
        // Items are set first because setSelectedItem searches getItems.
        setItems(options);
        setSelectedItem(selected);
    }

    public RepeatOption getSelectedItem() {
        return getCurrentItem();
    }

    public void setSelectedItem(RepeatType type) {
        List<RepeatOption> options = getItems();
        for (int i = 0; i < options.size(); i++) {
            // Types are compared with ==; when no option has the type, nothing is selected here
            // and the wheel keeps its position.
            if (options.get(i).getType() == type) {
                setSelectedItemPosition(i);
                return;
            }
        }
    }

    /** The offered option of that type, or null. */
    public RepeatOption getOption(RepeatType type) {
        for (RepeatOption option : getItems()) {
            if (option.getType() == type) {
                return option;
            }
        }
        // Null when the type is not among the items now offered.
        return null;
    }

    @Override
    protected String getItemText(RepeatOption option) {
        return option.getTitle();
    }

    @Override
    protected void onItemPicked(int position, RepeatOption option) {
        if (listener != null) {
            listener.onRepeatOptionChanged(option);
        }
    }
}
