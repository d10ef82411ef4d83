/*
 * Callback pair for when a view becomes visible and when it becomes hidden.
 */
package com.cyratra.android.api;

public interface VisibilityListener {
    void onVisible();

    void onHidden();
}
