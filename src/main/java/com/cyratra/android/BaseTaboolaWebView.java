/*
 * Extends WebView with two pieces of touch handling that subclasses switch on through protected
 * flags. On the first attach it records the nearest scrolling ancestor, and clearDependencies
 * forgets it so the next attach searches again. While interception or horizontal scrolling is
 * enabled, each touch asks the parent chain not to steal the gesture until it ends.
 */
package com.cyratra.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.view.ScrollingView;

/**
 * The WebView under the widget: finds the scrolling parent on attach and, when asked, keeps touch
 * gestures from that parent.
 */
public class BaseTaboolaWebView extends WebView {
    protected boolean mIsOnline;
    protected boolean mEnableHorizontalScroll;
    protected boolean mProgressBarEnabled;
    protected boolean mShouldInterceptScroll;
    /**
     * The nearest scrolling ancestor found on attach, or null if there is none or it has been
     * cleared.
     */
    protected View mScrollviewParent;

    public BaseTaboolaWebView(Context context) {
        super(context);
    }

    public BaseTaboolaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTaboolaWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Searches only while nothing is stored, so a later attach to a different parent keeps the
        // old ancestor unless clearDependencies ran first.
        if (mScrollviewParent == null) {
            // Stops at the first parent that is not a View, which is the top of the window's
            // hierarchy.
            for (ViewParent p = getParent(); p instanceof View; p = p.getParent()) {
                if (p instanceof ScrollView || p instanceof HorizontalScrollView || p instanceof AbsListView || p instanceof ScrollingView) {
                    mScrollviewParent = (View) p;
                    break;
                }
            }
        }
    }

    /**
     * While a gesture lasts, the parent may not take it when scroll interception or horizontal
     * scrolling is on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ((mShouldInterceptScroll || mEnableHorizontalScroll) && getParent() != null) {
            int action = event.getActionMasked();
            // Passes true for down, move and other actions, and false on up or cancel, so the
            // parent gets interception back once each gesture ends.
            getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Drops the stored ancestor so it is not held after the widget lets go and is searched for
     * again on the next attach.
     */
    protected void clearDependencies() {
        mScrollviewParent = null;
    }
}
