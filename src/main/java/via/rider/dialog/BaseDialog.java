/*
 * Builds the popup's views in onCreate, keeps them in protected fields, and then calls populate so
 * a subclass can fill them. The fields stay null until onCreate has run, so a subclass must not
 * touch them earlier.
 */
package via.rider.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import viavan.rider.R;

/**
 * A map point's popup: icon, title, description, an identifier with an accent bar, an optional
 * link and a confirm button that selects the point. Subclasses fill it in {@link #populate()}.
 */
public abstract class BaseDialog extends Dialog {

    public interface PoiSelectionListener {
        void onSelected();
    }

    protected final Activity activity;
    /**
     * Not final and may stay null; the confirm button then only dismisses the popup.
     */
    protected PoiSelectionListener listener;
    protected ImageView icon;
    protected ImageView iconBackground;
    protected TextView title;
    protected TextView description;
    protected TextView detailedIdentifier;
    protected View accentBar;
    protected TextView linkView;
    protected Button confirmButton;

    protected BaseDialog(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_poi_popup);
        icon = findViewById(R.id.ivPoiIcon);
        iconBackground = findViewById(R.id.ivPoiIconBackground);
        title = findViewById(R.id.tvPoiTitle);
        description = findViewById(R.id.tvPoiDescription);
        detailedIdentifier = findViewById(R.id.tvPoiDetailedIdentifier);
        accentBar = findViewById(R.id.vPoiAccentBar);
        linkView = findViewById(R.id.tvPoiLink);
        confirmButton = findViewById(R.id.btnPoiConfirm);
        // Dismiss runs before onSelected, so the popup is already closing when the listener
        // reacts.
        confirmButton.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onSelected();
            }
        });
        // Called last, after every view field is assigned, so populate may use all of them.
        populate();
    }

    public abstract void populate();
}
