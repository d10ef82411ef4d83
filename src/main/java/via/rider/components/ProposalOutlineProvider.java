/*
 * Builds a rounded outline with a 16 dp radius whose rectangle runs past one edge of the view, so
 * the corners at that edge fall outside and only the other edge shows rounded.
 */
package via.rider.components;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/** Clips a proposal card to rounded corners on its top or its bottom edge only. */
public class ProposalOutlineProvider extends ViewOutlineProvider {

    public enum OutlinePosition {
        TOP, BOTTOM
    }

    private final OutlinePosition position;

    public ProposalOutlineProvider(OutlinePosition position) {
        this.position = position;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // At density 2 the radius is 32 px; TOP stretches the rect 32 px below the bottom, and
        // BOTTOM starts it 32 px above the top.
        float radius = 16 * view.getResources().getDisplayMetrics().density;
        int r = (int) radius;
        if (position == OutlinePosition.TOP) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight() + r, radius);
        } else {
            outline.setRoundRect(0, -r, view.getWidth(), view.getHeight(), radius);
        }
    }
}
