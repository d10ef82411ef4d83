package via.rider.activities;

import android.content.DialogInterface;

/**
 * Error dialog button: closes the dialog; the screen stays as it is.
 */
class ErrorDismissClickListener implements DialogInterface.OnClickListener {
    final MapActivity activity;

    ErrorDismissClickListener(MapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
