/*
 * Stacks four children in a CoordinatorLayout: a dim layer, the sheet driven by a
 * BottomSheetBehavior, a fade image and a footer, with later children drawn over earlier ones.
 * Callers fill the sheet with setContent, tune it with the chained setters and open it with show,
 * which makes the view visible and moves the behaviour to openState. Each state change goes first
 * to the content (when it implements BottomSheetStateCallback), then to the BottomSheetListener,
 * then to the SheetStateCallback. Reaching STATE_HIDDEN makes the view GONE and empties the sheet
 * and footer, so content must be set again before the next show.
 */
package via.rider.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import via.rider.interfaces.BottomSheetContent;
import via.rider.interfaces.BottomSheetStateCallback;
import via.rider.listeners.BottomSheetListener;
import via.rider.listeners.SheetStateCallback;

/**
 * The map screen's one bottom sheet: it shows a content view over an optional dimmed background,
 * with an optional fade above it and a footer that stays at the bottom. Setters return the view,
 * so a caller configures and shows it in one chain. Hidden, it takes no space.
 */
public class GenericBottomSheetView extends CoordinatorLayout {

    private final View dim;
    private final ImageView fade;
    private final FrameLayout sheet;
    private final FrameLayout footer;
    private final BottomSheetBehavior<FrameLayout> behavior;
    private BottomSheetListener listener;
    private SheetStateCallback stateCallback;
    /**
     * Empty by default, so shouldHandleState returns true for every state.
     */
    private int[] skipStates = new int[0];
    /**
     * The state that show moves the sheet to; each full setContent call replaces it.
     */
    private int openState = BottomSheetBehavior.STATE_EXPANDED;
    private boolean dimBackground;
    private boolean cancelableOnTouchOutside = true;

    public GenericBottomSheetView(Context context) {
        this(context, null);
    }

    public GenericBottomSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dim = new View(context);
        dim.setBackgroundColor(Color.argb(128, 0, 0, 0));
        dim.setVisibility(GONE);
        // A tap on the dim layer hides the sheet only while cancelableOnTouchOutside is set;
        // otherwise the tap is consumed and nothing happens.
        dim.setOnClickListener(v -> {
            if (cancelableOnTouchOutside) {
                hide();
            }
        });
        // Added first, so it lies beneath the sheet, the fade and the footer.
        addView(dim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        sheet = new FrameLayout(context);
        sheet.setBackgroundColor(Color.WHITE); // the rows are not drawn over the screen below
        LayoutParams sheetParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        behavior = new BottomSheetBehavior<>();
        behavior.setHideable(true);
        // Starts hidden, so the sheet stays off screen until show or a full setContent moves it.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        sheetParams.setBehavior(behavior);
        addView(sheet, sheetParams);
        fade = new ImageView(context);
        fade.setScaleType(ImageView.ScaleType.FIT_XY);
        fade.setVisibility(GONE);
        // Zero height until showFade sets one; bottom gravity anchors it to the container's bottom
        // edge.
        LayoutParams fadeParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        fadeParams.gravity = Gravity.BOTTOM;
        addView(fade, fadeParams);
        footer = new FrameLayout(context);
        LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footerParams.gravity = Gravity.BOTTOM;
        // Added after the sheet, so the footer draws on top of it and stays at the bottom whatever
        // the sheet's state.
        addView(footer, footerParams);
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                onSheetState(bottomSheet, newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if (listener != null) {
                    listener.onSlide(bottomSheet, slideOffset);
                }
                // content() returns the sheet's last child, which is still the content after a
                // header has been inserted at index 0.
                if (content() instanceof BottomSheetStateCallback) {
                    ((BottomSheetStateCallback) content()).onSlide(bottomSheet, slideOffset);
                }
            }
        });
        // The whole view starts GONE and takes no layout space until show runs.
        setVisibility(GONE);
    }

    public GenericBottomSheetView setContent(View content) {
        // Clears the old content and the old footer, but leaves the behaviour's state, peek height
        // and openState as they were.
        sheet.removeAllViews();
        footer.removeAllViews();
        sheet.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * Puts content (a view) in the sheet under header (or none), collapsed to peekHeight, starting
     * in initialState and opening to openState; show shows it at once; the content's sticky
     * footer is attached unless hideFooter.
     */
    public GenericBottomSheetView setContent(BottomSheetContent content, View header, int peekHeight, boolean show,
                                             int initialState, int openState, boolean hideFooter) {
        setContent((View) content);
        if (header != null) {
            // Index 0 keeps the content as the sheet's last child, which content() relies on to
            // route callbacks.
            sheet.addView(header, 0);
            header.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                View contentView = (View) content;
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                // The parent check skips a content view that a later setContent has removed. The
                // margin check avoids setting layout params, and so requesting another layout,
                // when nothing has changed. A header laid out from 0 to 120 px gives the content a
                // 120 px top margin.
                if (contentView.getParent() == sheet && params.topMargin != bottom - top) {
                    params.topMargin = bottom - top; // keeps the content below the header
                    contentView.setLayoutParams(params);
                }
            });
        }
        View footerView = content.getStickyFooterView();
        if (footerView != null && !hideFooter) {
            // A view can have only one parent, so the footer is detached from any earlier parent
            // before it is added here.
            if (footerView.getParent() != null) {
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }
            footer.addView(footerView);
        }
        // A peek height of 0 or less keeps the one set before.
        if (peekHeight > 0) {
            behavior.setPeekHeight(peekHeight);
        }
        behavior.setState(initialState);
        this.openState = openState;
        // With show false, the view stays GONE even though the behaviour has already been moved to
        // initialState.
        if (show) {
            show();
        }
        return this;
    }

    /** States the sheet passes through without them counting (see {@link #shouldHandleState}). */
    public GenericBottomSheetView setSkipStates(int[] states) {
        // A null array is treated as no skipped states.
        skipStates = states == null ? new int[0] : states;
        // Example: passing {STATE_COLLAPSED} makes shouldHandleState(STATE_COLLAPSED) false, so
        // the behaviour is told to skip the collapsed state.
        behavior.setSkipCollapsed(!shouldHandleState(BottomSheetBehavior.STATE_COLLAPSED));
        return this;
    }

    public boolean shouldHandleState(int state) {
        // Linear scan; a state listed twice is skipped just as if it were listed once.
        for (int skipped : skipStates) {
            if (skipped == state) {
                return false;
            }
        }
        return true;
    }

    public GenericBottomSheetView setDimBackground(boolean dimBackground) {
        this.dimBackground = dimBackground;
        // While the whole view is hidden the dim stays GONE; show applies dimBackground when it
        // runs.
        dim.setVisibility(dimBackground && getVisibility() == VISIBLE ? VISIBLE : GONE);
        return this;
    }

    public GenericBottomSheetView setHideable(boolean hideable) {
        behavior.setHideable(hideable);
        return this;
    }

    /** Whether a tap outside the sheet closes it. */
    public GenericBottomSheetView setCancelable(boolean cancelable) {
        return setCancelableOnTouchOutside(cancelable);
    }

    public GenericBottomSheetView setCancelableOnTouchOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
        return this;
    }

    public GenericBottomSheetView setDraggable(boolean draggable) {
        behavior.setDraggable(draggable);
        return this;
    }

    public GenericBottomSheetView setFitToContents(boolean fitToContents) {
        behavior.setFitToContents(fitToContents);
        return this;
    }

    public GenericBottomSheetView setVisible(boolean visible) {
        if (visible) {
            show();
        } else {
            hide();
        }
        return this;
    }

    public GenericBottomSheetView setStateListener(BottomSheetListener listener) {
        this.listener = listener;
        return this;
    }

    /** Hears state changes only (no slides and no close action). */
    public GenericBottomSheetView setStateListener(SheetStateCallback callback) {
        stateCallback = callback;
        return this;
    }

    public GenericBottomSheetView setListener(SheetStateCallback callback) {
        return setStateListener(callback);
    }

    public void show() {
        setVisibility(VISIBLE);
        dim.setVisibility(dimBackground ? VISIBLE : GONE);
        // Posted, so the state change runs on a later turn of the UI thread rather than in the
        // same call that made the view visible. openState is read when the runnable runs, not when
        // show is called.
        post(() -> behavior.setState(openState));
    }

    public void hide() {
        // This only asks the behaviour to hide. The view goes GONE and is emptied in onSheetState
        // once STATE_HIDDEN is reported.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    public void setState(int state) {
        behavior.setState(state);
    }

    public boolean isExpanded() {
        // A full setContent with show false can leave the behaviour expanded while the view is
        // GONE; the visibility check reports that case as not expanded.
        return getVisibility() == VISIBLE && behavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /** Shows drawableRes, heightPx high, from marginPx above the bottom up. */
    public void showFade(int marginPx, int heightPx, int drawableRes) {
        LayoutParams params = (LayoutParams) fade.getLayoutParams();
        params.height = heightPx;
        // The margin lifts the fade's bottom edge marginPx above the container's bottom.
        params.bottomMargin = marginPx;
        fade.setLayoutParams(params);
        fade.setImageResource(drawableRes);
        fade.setVisibility(VISIBLE);
    }

    public void hideFade() {
        fade.setVisibility(GONE);
    }

    private View content() {
        // Null when the sheet is empty, as it is after being hidden.
        return sheet.getChildCount() > 0 ? sheet.getChildAt(sheet.getChildCount() - 1) : null;
    }

    private void onSheetState(View bottomSheet, int newState) {
        // The content hears the change first, while it is still attached; the two listeners follow
        // in a fixed order.
        if (content() instanceof BottomSheetStateCallback) {
            ((BottomSheetStateCallback) content()).onStateChanged(bottomSheet, newState);
        }
        if (listener != null) {
            listener.onStateChanged(bottomSheet, newState);
        }
        if (stateCallback != null) {
            stateCallback.onStateChanged(bottomSheet, newState);
        }
        // The callbacks above have already run, so they see the content before it is removed here.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            setVisibility(GONE);
            dim.setVisibility(GONE);
            hideFade();
            sheet.removeAllViews();
            footer.removeAllViews();
        } else if (listener != null && newState == listener.getStateToPerformCloseAction()) {
            hide();
        }
    }
}
