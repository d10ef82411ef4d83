/*
 * Captures a size at construction and applies it through widget.resizeWidget each time the
 * Runnable runs.
 */
package com.cyratra.android;

class WidgetResizeTask implements Runnable {
    final TaboolaWidget widget;
    final int size;

    WidgetResizeTask(TaboolaWidget widget, int size) {
        this.widget = widget;
        this.size = size;
    }

    @Override
    public void run() {
        widget.resizeWidget(size);
    }
}
