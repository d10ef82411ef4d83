/*
 * Draws items as a vertical wheel centered on selectedItemPosition and shifted by scrollOffsetY
 * pixels. Dragging moves the offset within bounds that stop at the first and last item; on release
 * a Scroller fling is snapped to whole item heights and a WheelScrollRunnable is posted, and
 * computeScroll reposts it while isScrollFinishNotified is false. onItemSelected makes
 * currentItemPosition the new base, zeroes the offset and tells the subclass through onItemPicked.
 */
package via.rider.components.timepicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import via.rider.util.Logger;

/**
 * A vertical wheel of items: the rider drags or flings it and it settles with one item in the
 * middle, which becomes the selected one. Subclasses give the items and hear the selection.
 */
public class WheelView<T> extends View {

    /** The wheel's items; positions outside the list wrap around. */
    static final class Adapter<T> {
        private final List<T> items;

        Adapter(List<T> items) {
            this.items = items;
        }

        int getItemCount() {
            return items.size();
        }

        T getItem(int position) {
            int n = items.size();
            // Wraps both ways: with 5 items, -1 maps to ((-1 % 5) + 5) % 5 = 4 and 7 to 2; an
            // empty list gives null.
            return n == 0 ? null : items.get(((position % n) + n) % n);
        }
    }

    private static final int VISIBLE_ITEMS = 5;

    final Logger logger = Logger.getLogger(WheelView.class);
    final Handler handler = new Handler(Looper.getMainLooper());
    final Scroller scroller;
    Adapter<T> adapter = new Adapter<>(new ArrayList<>());
    /**
     * Set in onMeasure; 0 before the first measure, which drawing and touch handling check for.
     */
    int itemHeight;
    /**
     * Pixels moved from selectedItemPosition; positive values bring earlier items to the middle.
     */
    int scrollOffsetY;
    int selectedItemPosition;
    int currentItemPosition;
    /**
     * False from release until onItemSelected, the span in which computeScroll reposts the scroll
     * runnable.
     */
    boolean isScrollFinishNotified = true;
    private final Runnable scrollRunnable = new WheelScrollRunnable(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private VelocityTracker tracker;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
    }

    public void setTextSize(int px) {
        paint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    protected void setItems(List<T> items) {
        scroller.forceFinished(true);
        // Copies the list, so the caller's later changes don't reach the wheel; selection returns
        // to the first item with no callback.
        adapter = new Adapter<>(new ArrayList<>(items));
        selectedItemPosition = currentItemPosition = 0;
        scrollOffsetY = 0;
        isScrollFinishNotified = true;
        invalidate();
    }

    protected List<T> getItems() {
        return adapter.items;
    }

    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    protected T getCurrentItem() {
        return adapter.getItemCount() == 0 ? null : adapter.getItem(currentItemPosition);
    }

    public void setSelectedItemPosition(int position) {
        scroller.forceFinished(true);
        int n = adapter.getItemCount();
        // Clamped to the list: with 5 items, 7 becomes 4 and -2 becomes 0; no onItemPicked is
        // sent.
        selectedItemPosition = currentItemPosition = n == 0 ? 0 : Math.max(0, Math.min(position, n - 1));
        scrollOffsetY = 0;
        isScrollFinishNotified = true;
        invalidate();
    }

    /** Text shown for an item. */
    protected String getItemText(T item) {
        return String.valueOf(item);
    }

    /** The wheel settled on the item at currentItemPosition. */
    void onItemSelected() {
        isScrollFinishNotified = true;
        selectedItemPosition = currentItemPosition;
        scrollOffsetY = 0;
        invalidate();
        onItemPicked(currentItemPosition, adapter.getItem(currentItemPosition));
    }

    /** The item passing the middle while the wheel moves. */
    void onWheelSelected(int position, T item) {
    }

    /** Called when the wheel settles on an item. */
    protected void onItemPicked(int position, T item) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // About 1.8 lines of text (a line is some 1.17 text sizes), from the text size, which the
        // wheel sets itself.
        itemHeight = (int) (paint.getTextSize() * 2.1f);
        // Width follows the parent's spec; height asks for five items but yields to an exact or
        // smaller limit.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = adapter.getItemCount();
        if (count == 0 || itemHeight == 0) {
            return;
        }
        int center = getHeight() / 2;
        int shift = scrollOffsetY / itemHeight;
        int rest = scrollOffsetY % itemHeight;
        // One extra item past each edge is drawn so lines sliding in appear; positions past the
        // list ends are skipped, so the drawn wheel does not wrap.
        for (int k = -VISIBLE_ITEMS / 2 - 1; k <= VISIBLE_ITEMS / 2 + 1; k++) {
            int position = selectedItemPosition - shift + k;
            if (position < 0 || position >= count) {
                continue;
            }
            float y = center + k * itemHeight + rest;
            // Fades with distance from the middle, floored at 40: one item away gives 255 - 85 =
            // 170.
            paint.setAlpha(Math.max(40, 255 - (int) (Math.abs(y - center) * 255 / (itemHeight * 3f))));
            // Subtracting half of ascent plus descent centers the glyphs on y instead of resting
            // them on it.
            canvas.drawText(getItemText(adapter.getItem(position)), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    @Override
    public void computeScroll() {
        if (!isScrollFinishNotified) {
            // Removed before posting so repeated draws don't stack copies of the runnable.
            handler.removeCallbacks(scrollRunnable);
            handler.post(scrollRunnable);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = adapter.getItemCount();
        if (count == 0 || itemHeight == 0) {
            // Returning false lets the touch pass on while there is nothing to scroll.
            return false;
        }
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        // Bounds that stop at the last item (min) and the first (max): with 5 items, selected 1
        // and itemHeight 40, the range is -120 to 40.
        int minOffset = (selectedItemPosition - (count - 1)) * itemHeight;
        int maxOffset = selectedItemPosition * itemHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                // Keeps scrolling parents from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffsetY = Math.max(minOffset, Math.min(maxOffset, scrollOffsetY + (int) (event.getY() - lastY)));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000);
                scroller.fling(0, scrollOffsetY, 0, (int) tracker.getYVelocity(), 0, 0, minOffset, maxOffset);
                // Snaps the fling's end to a whole item: 95 px with itemHeight 40 rounds to 80.
                scroller.setFinalY(Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight);
                tracker.recycle();
                tracker = null;
                isScrollFinishNotified = false;
                handler.post(scrollRunnable);
                break;
            default:
                break;
        }
        return true;
    }
}
