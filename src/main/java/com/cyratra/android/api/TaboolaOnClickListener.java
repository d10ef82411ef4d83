package com.cyratra.android.api;

import androidx.annotation.Keep;

/**
 * Interface definition for a callback fired when an item is clicked.
 */
@Keep
@SuppressWarnings("unused")
public interface TaboolaOnClickListener
{

    /**
     * @param title - clicked item's title
     * @param thumbnailUrl - clicked item's thumbnail url
     * @param clickUrl - clicked item's original click url
     * @param isOrganic - boolean representing what kind of item was clicked.
     *
     * @return {@code boolean} result of the click handling
     */
    boolean onItemClick(String title, String thumbnailUrl, String clickUrl, boolean isOrganic);
}
