package via.rider.dialog;

import android.content.Context;

import via.rider.components.ViaDialog;

/** A dialog the map screen keeps a field for. */
public class ServiceErrorDialog extends ViaDialog {

    public ServiceErrorDialog(Context context) {
        super(context);
    }
}
