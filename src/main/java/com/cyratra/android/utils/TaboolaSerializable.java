package com.cyratra.android.utils;

import com.cyratra.android.TaboolaWidget;

import java.io.Serializable;

/**
 * Carries the widget inside a local broadcast. The widget itself is not serialized.
 */
public class TaboolaSerializable implements Serializable {
    private transient TaboolaWidget taboolaWidget;

    public TaboolaWidget getTaboolaWidget() {
        return taboolaWidget;
    }

    public void setTaboolaWidget(TaboolaWidget taboolaWidget) {
        this.taboolaWidget = taboolaWidget;
    }
}
