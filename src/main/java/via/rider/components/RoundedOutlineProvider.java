package via.rider.components;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Clips a view to rounded corners on one side only. */
public class RoundedOutlineProvider extends ViewOutlineProvider {

    public enum Side {
        TOP
    }

    private final Side side;

    public RoundedOutlineProvider(Side side) {
        this.side = side;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        float radius = 16 * view.getResources().getDisplayMetrics().density;
        // The rect reaches past the far edge by the radius, so only the near side's corners show rounded.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + (int) radius, radius);
    }
}
