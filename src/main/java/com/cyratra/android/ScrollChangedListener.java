package com.cyratra.android;

import android.view.ViewTreeObserver;

/**
 * On a scroll, redraws the widget and then ignores further scrolls until the resumer runs 100 ms
 * later and redraws again.
 */
class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {
    final TaboolaWidget widget;
    final WidgetScrollResumer resumer;
    final ScrollInvalidator invalidator;

    ScrollChangedListener(TaboolaWidget widget, WidgetScrollResumer resumer, ScrollInvalidator invalidator) {
        this.widget = widget;
        this.resumer = resumer;
        this.invalidator = invalidator;
    }

    @Override
    public void onScrollChanged() {
        if (widget.shouldIgnoreScrollEvents) {
            return;
        }
        widget.shouldIgnoreScrollEvents = true;
        widget.mInvalidationHandler.post(invalidator);
        widget.mInvalidationHandler.postDelayed(resumer, 100);
    }
}
