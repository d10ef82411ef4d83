package via.rider.util;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** Plain message dialogs. */
public final class AlertUtils {
    private AlertUtils() {
    }

    /** Shows the message with an OK button that runs the listener. */
    public static void showMessage(Activity activity, String message, DialogInterface.OnClickListener onOk) {
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .show();
    }
}
