package via.rider.components.map;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A map marker icon built from tinted image layers (each new layer goes under the earlier ones)
 * and a count badge, drawn into a bitmap for the map.
 */
public class MarkerIconView extends FrameLayout {

    private final TextView countView;

    public MarkerIconView(Context context) {
        super(context);
        countView = new TextView(context);
        countView.setTextColor(Color.WHITE);
        countView.setVisibility(GONE);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /** Shows count on the badge; 0 or less hides it. */
    public void setTvCount(int count) {
        countView.setText(String.valueOf(count));
        countView.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /** Adds an image layer tinted with color ("#RRGGBB"); a color that doesn't parse leaves it untinted. */
    public void addIconLayer(int iconRes, String color) {
        ImageView layer = new ImageView(getContext());
        layer.setImageResource(iconRes);
        try {
            layer.setImageTintList(ColorStateList.valueOf(Color.parseColor(color)));
        } catch (RuntimeException ignore) {
            // untinted
        }
        addView(layer, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setColoredIcon(int iconRes, String color) {
        addIconLayer(iconRes, color);
    }

    /** Draws the icon at its measured size. */
    public Bitmap getBitmap() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        int w = Math.max(1, getMeasuredWidth()), h = Math.max(1, getMeasuredHeight());
        layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
