/*
 * Fits text to the view by a binary search over whole pixel sizes, from 8 sp up to the size last
 * set through setTextSize. A change of text, view size or text size triggers adjust, which copies
 * the current paint and asks the SizeTester, built on this view, whether each candidate size fits
 * the padded area. The fitted size is applied through the superclass setter, so maxTextSize stays
 * the ceiling for the next search.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that takes the largest text size, up to the size it was given, at which its text
 * fits its bounds (and its max lines); {@link TextSizeChecker} tests each candidate size.
 */
public class SizeAdjustingTextView extends AppCompatTextView {

    /** Tests a text size: below 0 when the text fits the available space, above 0 when not. */
    public interface SizeTester {
        int checkFits(int size, RectF available);
    }

    /**
     * Package-private state that TextSizeChecker, constructed with this view, can reach. adjust
     * refreshes widthLimit and paint before every search, and setLineSpacing sets the spacing
     * values.
     */
    final RectF textRect = new RectF();
    TextPaint paint;
    int widthLimit;
    float spacingMult = 1f;
    float spacingAdd = 0f;
    private final SizeTester sizeTester = new TextSizeChecker(this);
    private final float minTextSize;
    private float maxTextSize;
    private boolean adjusting;

    public SizeAdjustingTextView(Context context) {
        this(context, null);
    }

    public SizeAdjustingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new TextPaint(getPaint());
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // While adjust is applying a fitted size, this skip keeps maxTextSize from shrinking to
        // that size.
        if (!adjusting) {
            maxTextSize = getTextSize();
            adjust();
        }
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        spacingMult = mult;
        spacingAdd = add;
    }

    /** The text as drawn, after the transformation method (e.g. all caps). */
    public String getTransformedText() {
        CharSequence text = getText();
        if (getTransformationMethod() != null) {
            text = getTransformationMethod().getTransformation(text, this);
        }
        return text == null ? "" : text.toString();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        adjust();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adjust();
    }

    private void adjust() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // paint is still null if this runs during the superclass constructor, and a view that has
        // not been laid out has no positive area to fit into.
        if (paint == null || width <= 0 || height <= 0) {
            return;
        }
        widthLimit = width;
        paint.set(getPaint());
        RectF available = new RectF(0, 0, width, height);
        // best starts at the minimum, so text that fits at no size gets the minimum. Example with
        // a range of 16 to 40 px where 30 fits and 31 does not: 28 fits, 34 fails, 31 fails, 29
        // fits, 30 fits, and the loop ends with best at 30.
        int low = (int) minTextSize, high = (int) maxTextSize, best = low;
        while (low <= high) {
            // The unsigned shift halves the sum without giving a negative result, even if the
            // addition overflowed int.
            int mid = (low + high) >>> 1;
            if (sizeTester.checkFits(mid, available) < 0) {
                best = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        adjusting = true;
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, best);
        adjusting = false;
    }
}
