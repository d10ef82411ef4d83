package via.rider.dialog;

import android.content.Context;

import via.rider.components.ViaDialog;

/** A dialog the map screen keeps a field for. */
public class InfoDialog extends ViaDialog {

    public InfoDialog(Context context) {
        super(context);
    }
}
