/*
 * Wraps an AlertDialog made once in the constructor: a list of reason names copied in order from
 * the details, plus a cancel button. The tapped index maps back to the same position in reasons.
 * Cancel by the button, by back or by an outside tap calls onTravelReasonCancelled.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.List;

import via.rider.frontend.entity.ride.TravelReasonDetails;
import viavan.rider.R;

/** Asks why the rider travels: the server's title and reasons; the chosen reason (or the cancel) goes to the listener. */
public class TravelReasonDialog {

    public interface Listener {
        void onTravelReasonSelected(TravelReasonDetails reason);

        void onTravelReasonCancelled();
    }

    private final AlertDialog dialog;

    public TravelReasonDialog(Activity activity, String title, List<TravelReasonDetails> reasons, Listener listener) {
        // names[i] holds the name of reasons.get(i), so the index the list reports picks the
        // matching details.
        String[] names = new String[reasons.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = reasons.get(i).getName();
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(names, (d, which) -> listener.onTravelReasonSelected(reasons.get(which)))
                .setNegativeButton(R.string.cancel, (d, which) -> listener.onTravelReasonCancelled())
                .setOnCancelListener(d -> listener.onTravelReasonCancelled())
                .create();
    }

    public void show() {
        dialog.show();
    }
}
