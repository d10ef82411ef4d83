package via.rider.components;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;

/**
 * Each text size change event it checks if this size fit into required area
 */
class TextSizeChecker implements SizeAdjustingTextView.SizeTester {

    /**
     * Text view which text size is checking
     */
    final SizeAdjustingTextView view;

    /**
     * Makes instance of {@link TextSizeChecker}
     *
     * @param view - text view which text size is checking
     */
    TextSizeChecker(SizeAdjustingTextView view) {
        this.view = view;
    }

    /**
     * Text size checks
     *
     * @param size  - text size which should be tested
     * @param avail - available space
     * @return result of test. If text can fit into area method returns number less than 0, if needed space is more than available - high than 0
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public int checkFits(int size, RectF avail) {
        // The candidate size is set on the view's shared paint first, so every measurement below
        // uses it. The paint keeps this size after the check.
        view.paint.setTextSize(size);
        String text = view.getTransformedText();

        // For a single line, the height is one line of font spacing and the width is the whole
        // unwrapped text.
        if (view.getMaxLines() == 1) {
            view.textRect.bottom = view.paint.getFontSpacing();
            view.textRect.right = view.paint.measureText(text);
        } else {
            final StaticLayout layout = new StaticLayout(text, view.paint,
                    view.widthLimit, Layout.Alignment.ALIGN_NORMAL,
                    view.spacingMult, view.spacingAdd, true);
            // A limit of -1 skips the line-count check. Going over the limit fails at once,
            // without measuring height.
            if (view.getMaxLines() != -1 && layout.getLineCount() > view.getMaxLines()) {
                return 1;
            }
            view.textRect.bottom = layout.getHeight();
            int maxWidth = -1;
            // The width is that of the widest wrapped line, truncated to an int.
            for (int i = 0; i < layout.getLineCount(); i++)
                if (maxWidth < layout.getLineWidth(i)) {
                    maxWidth = (int) layout.getLineWidth(i);
                }
            view.textRect.right = maxWidth;
        }

        // The measured rect is anchored at the origin so contains() compares sizes from a common
        // corner.
        view.textRect.offsetTo(0, 0);
        if (avail.contains(view.textRect)) {
            return -1;
        }
        return 1;
    }
}
