/*
 * Popup that shows one point of interest and offers to use it as a pickup or drop-off. The
 * constructor stores the POI, its marker type and the selection listener, and populate() fills the
 * views that BaseDialog provides. Colors, detail text and link come from the PoiEntity. The marker
 * type sets the confirm button's text and style and the accent bar's color.
 */
package via.rider.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import via.rider.activities.GenericWebViewActivity;
import via.rider.activities.ViaRiderActivity;
import via.rider.model.MarkerType;
import via.rider.repository.entities.PoiEntity;
import via.rider.util.Logger;
import via.rider.util.UrlValidator;

import viavan.rider.R;

/**
 * A dialog that shows the details of a point of interest.
 */
public class PoiPopupDialog extends BaseDialog {

    private static final Logger LOG = Logger.getLogger(PoiPopupDialog.class);

    private PoiEntity poi;
    private MarkerType type;

    public PoiPopupDialog(@NonNull Activity activity, @NonNull PoiEntity poiEntity, @NonNull MarkerType type, @Nullable PoiSelectionListener listener) {
        super(activity, R.style.CustomDialogThemeFloating);

        this.poi = poiEntity;
        this.type = type;
        // The listener is stored on a field declared by BaseDialog, not on this class, and may be
        // null.
        this.listener = listener;
    }

    @Override
    public void populate() {
        icon.setImageResource(poi.getPoiType().getPopupIconResId());

        // Color.parseColor throws on a color string it cannot parse; the exception is ignored, so
        // the icon keeps its untinted image.
        try {
            icon.setImageTintList(ColorStateList.valueOf(Color.parseColor(poi.getMainColor())));
        } catch (Exception ignore) {}

        // The background image and its tint are applied only when the POI type has a background
        // resource; otherwise iconBackground is left unchanged.
        if (poi.getPoiType().getPopupIconBgResId() != null) {
            iconBackground.setImageResource(poi.getPoiType().getPopupIconBgResId());

            try {
                iconBackground.setImageTintList(ColorStateList.valueOf(Color.parseColor(poi.getSecondaryColor())));
            } catch (Exception ignore) {}
        }

        title.setText(poi.getTitle());
        description.setText(poi.getDescription());

        // A null, empty or whitespace-only identifier hides both the identifier and the accent
        // bar. The trim runs only after the null check has passed, so it cannot fail on null.
        if (TextUtils.isEmpty(poi.getDetailedIdentifier()) || TextUtils.isEmpty(poi.getDetailedIdentifier().trim())) {
            detailedIdentifier.setVisibility(View.GONE);
            accentBar.setVisibility(View.GONE);
        } else {
            detailedIdentifier.setText(poi.getDetailedIdentifier());
        }

        // The link row is shown only when there is a URL; its text is the link title, or the raw
        // URL when the title is empty.
        final String linkUrl = poi.getLinkUrl();
        final String linkTitle = poi.getLinkTitle();
        if (!TextUtils.isEmpty(linkUrl)) {
            if (TextUtils.isEmpty(linkTitle)) {
                linkView.setText(linkUrl);
            } else {
                linkView.setText(linkTitle);
            }

            linkView.setOnClickListener(view -> {
                // The URL is checked when tapped, not when populated, so an invalid URL still
                // shows a link, but tapping it only logs an error.
                if (UrlValidator.isValid(linkUrl)) {
                    ((ViaRiderActivity) activity).startActivityFromDialog(new Intent(getContext(), GenericWebViewActivity.class) {{
                        putExtra("url", linkUrl);
                        putExtra("title", linkTitle);
                    }});
                } else {
                    LOG.error("Couldn't open link, url is invalid: " + linkUrl);
                }
            });

            linkView.setVisibility(View.VISIBLE);
        }

        // Any other marker type leaves the button and the accent bar with their default text and
        // style.
        switch (type) {
            case PICKUP:
                confirmButton.setText(R.string.set_pickup);
                confirmButton.setBackgroundResource(R.drawable.custom_dialog_btn_bg);
                accentBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                break;
            case DROPOFF:
                confirmButton.setText(R.string.set_dropoff);
                confirmButton.setBackgroundResource(R.drawable.custom_dialog_btn_accent_bg);
                accentBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                break;
            default:
                break;

        }
    }
}
