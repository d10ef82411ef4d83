package via.rider.fragments;

import android.graphics.PorterDuff;
import android.widget.ImageView;

import c.b.a.d.c.a.b_2;
import c.b.a.h.a.c_2;
import c.b.a.h.b.e_2;

/**
 * When tintEnabled is set, MULTIPLY tinting keeps black areas black and turns white areas into
 * tintColor.
 */
public class DrawableImageTarget extends e_2<b_2> {
    private final int tintColor;
    private final boolean tintEnabled;

    public DrawableImageTarget(ImageView view, int tintColor, boolean tintEnabled) {
        super(view);
        this.tintColor = tintColor;
        this.tintEnabled = tintEnabled;
    }

    @Override
    public void a(b_2 drawable, c_2 glideAnimation) {
        ((ImageView) d).setImageDrawable(drawable);

        if (tintEnabled) {
            ((ImageView) d).setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    @Override
    protected void a(b_2 resource) {
        // Only the two-argument overload is expected to be used.
        throw new UnsupportedOperationException("onResourceReady is overridden, this shouldn't be called");
    }
}
