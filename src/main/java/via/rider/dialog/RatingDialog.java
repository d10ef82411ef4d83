package via.rider.dialog;

import android.content.Context;

import via.rider.components.ViaDialog;

/** A dialog the map screen keeps a field for. */
public class RatingDialog extends ViaDialog {

    public RatingDialog(Context context) {
        super(context);
    }
}
