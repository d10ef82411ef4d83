/*
 * Extends link movement so that ThrottledClickListener spans take their colours from the widget's
 * context on initialize and look pressed while touched. Only one span is tracked as pressed, in
 * pressed: it is set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL. The clicks
 * themselves are still handled by LinkMovementMethod.
 */
package via.rider.components;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/** Link movement that resolves the colours of {@link ThrottledClickListener} links and shows them pressed while touched. */
public class ClickableLinkMovement extends LinkMovementMethod {

    /**
     * The span under the current touch, or null when the touch did not start on one.
     */
    private ThrottledClickListener pressed;

    @Override
    public void initialize(TextView widget, Spannable text) {
        super.initialize(widget, text);
        for (ThrottledClickListener span : text.getSpans(0, text.length(), ThrottledClickListener.class)) {
            span.resolveColors(widget.getContext());
        }
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // A down event outside any link stores null, so the matching up event does nothing
            // here.
            pressed = spanAt(widget, buffer, event);
            if (pressed != null) {
                pressed.setPressed(true);
                widget.invalidate();
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pressed != null) {
            pressed.setPressed(false);
            pressed = null;
            widget.invalidate();
        }
        // Every event still reaches super, which performs the link's click.
        return super.onTouchEvent(widget, buffer, event);
    }

    private static ThrottledClickListener spanAt(TextView widget, Spannable buffer, MotionEvent event) {
        // Converts the touch point into layout coordinates by removing the padding and adding the
        // scroll: a touch at x 50 with 10px left padding and no scroll gives 40.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        // The layout is null before the text view has been laid out, and then no span is reported.
        if (layout == null) {
            return null;
        }
        // Finds the character offset under the point; getSpans(offset, offset) returns the spans
        // covering that offset, and the first one is used.
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        ThrottledClickListener[] spans = buffer.getSpans(offset, offset, ThrottledClickListener.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
