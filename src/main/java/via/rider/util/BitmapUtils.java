package via.rider.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

/** Bitmaps and backgrounds drawn in code. */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** A background fading from the top colour to the bottom colour (colour resources). */
    public static Drawable createBackground(Context context, int topColorRes, int bottomColorRes) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                ContextCompat.getColor(context, topColorRes), ContextCompat.getColor(context, bottomColorRes)});
    }

    /** The drawable drawn to a bitmap, tinted with the colour when one is given. */
    public static Bitmap createDotBitmap(int drawableRes, Integer color, Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes).mutate();
        if (color != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
