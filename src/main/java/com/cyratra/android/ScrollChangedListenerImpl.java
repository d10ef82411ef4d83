/*
 * Mirrors every listener it registers on the view's tree observer in its own list. This way
 * duplicate adds are ignored, and clear can detach exactly the listeners this object added.
 * addListener and release are aliases of add and clear.
 */
package com.cyratra.android;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the scroll listeners added to a view's tree observer so they can all be removed again.
 */
public class ScrollChangedListenerImpl {
    private final View view;
    private final List<ViewTreeObserver.OnScrollChangedListener> listeners = new ArrayList<>();

    public ScrollChangedListenerImpl(View view) {
        this.view = view;
    }

    public void add(ViewTreeObserver.OnScrollChangedListener listener) {
        // A null listener, or one already in the list, is ignored, so the observer gets each
        // listener at most once through this object.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            view.getViewTreeObserver().addOnScrollChangedListener(listener);
        }
    }

    public void addListener(ViewTreeObserver.OnScrollChangedListener listener) {
        add(listener);
    }

    public void remove(ViewTreeObserver.OnScrollChangedListener listener) {
        // Only listeners added through this object are removed from the observer.
        if (listener != null && listeners.remove(listener)) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            // A dead observer throws on removal, so the listener is then dropped from the list
            // only.
            if (observer.isAlive()) {
                observer.removeOnScrollChangedListener(listener);
            }
        }
    }

    public void clear() {
        // Iterates over a copy because remove changes the list during the loop.
        for (ViewTreeObserver.OnScrollChangedListener l : new ArrayList<>(listeners)) {
            remove(l);
        }
    }

    public void release() {
        clear();
    }
}
