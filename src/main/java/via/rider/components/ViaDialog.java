package via.rider.components;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import viavan.rider.R;

/**
 * The app's floating dialog: an optional icon, title and message, and up to two buttons, each
 * with an optional explanation under it. A button runs its action and closes the dialog.
 */
public class ViaDialog extends Dialog {

    /** What a dialog asks for, where one dialog class serves several purposes. */
    public enum DialogType {
        QR_CODE_PERMISSION
    }

    public ViaDialog(Context context) {
        super(context, R.style.CustomDialogThemeFloating);
        setContentView(R.layout.dialog_via);
    }

    protected void setIcon(int iconRes) {
        if (iconRes != 0) {
            ImageView icon = findViewById(R.id.ivViaDialogIcon);
            icon.setImageResource(iconRes);
            icon.setVisibility(View.VISIBLE);
        }
    }

    protected void setTexts(CharSequence title, CharSequence message) {
        show(R.id.tvViaDialogTitle, title);
        show(R.id.tvViaDialogMessage, message);
    }

    protected void setPositive(CharSequence text, CharSequence hint, Runnable action) {
        setButton(R.id.btnViaDialogPositive, text, R.id.tvViaDialogPositiveHint, hint, action);
    }

    protected void setNegative(CharSequence text, CharSequence hint, Runnable action) {
        setButton(R.id.btnViaDialogNegative, text, R.id.tvViaDialogNegativeHint, hint, action);
    }

    private void setButton(int buttonId, CharSequence text, int hintId, CharSequence hint, Runnable action) {
        TextView button = show(buttonId, text);
        show(hintId, hint);
        button.setOnClickListener(v -> {
            dismiss();
            if (action != null) {
                action.run();
            }
        });
    }

    private TextView show(int id, CharSequence text) {
        TextView view = findViewById(id);
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        return view;
    }
}
