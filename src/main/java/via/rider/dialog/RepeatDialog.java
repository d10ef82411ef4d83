/*
 * Builds a white, padded vertical list of text rows in code, one per repeat option. The row whose
 * type matches the current choice is marked as selected. Taps only report the option, and closing
 * is left to close().
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import via.rider.callbacks.RepeatCallbacks;
import via.rider.frontend.entity.ride.prescheduled.RepeatOption;
import viavan.rider.R;

/** Lists the ways the ride can repeat; tapping one reports it (the dialog stays until closed). */
public class RepeatDialog extends Dialog {

    public RepeatDialog(Activity activity, RepeatCallbacks.SeriesTypeListener listener, RepeatOption selected,
                        Date rideDate, List<RepeatOption> options) {
        super(activity, R.style.CustomDialogThemeFloating);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        // This is 16 dp in pixels: at density 2.0 it is 32 px, and rows get half of it, 16 px,
        // above and below.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        list.setPadding(padding, padding, padding, padding);
        // A null list leaves an empty dialog.
        if (options != null) {
            for (RepeatOption option : options) {
                TextView row = new TextView(activity);
                row.setText(option.getTitle());
                row.setPadding(0, padding / 2, 0, padding / 2);
                // Rows match by getType(), and a null selection marks no row.
                row.setSelected(selected != null && selected.getType() == option.getType());
                row.setOnClickListener(v -> listener.onSeriesTypeSelected(option));
                list.addView(row);
            }
        }
        setContentView(list);
    }

    public void close() {
        dismiss();
    }
}
