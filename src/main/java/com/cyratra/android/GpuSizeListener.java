/*
 * Copies each reported maximum widget size into the static TaboolaWidget.sMaxWidgetSizeGpu, so
 * every widget instance sees that value, not just this listener's widget.
 */
package com.cyratra.android;

class GpuSizeListener implements GpuMaxSizeHelper.SizeListener {

    final TaboolaWidget widget;

    GpuSizeListener(TaboolaWidget widget) {
        this.widget = widget;
    }

    @Override
    public void onMaxWidgetSizeChanged(int maxWidgetSize) {
        // Update the gpu max size
        TaboolaWidget.sMaxWidgetSizeGpu = maxWidgetSize;
    }
}
