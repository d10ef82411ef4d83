package com.cyratra.android.api;

import java.util.ArrayList;

/**
 * Special list of String values that adds the initial value of a pixel url when created
 */
class PixelUrlList extends ArrayList<String> {
    final TaboolaApiClient.RecommendationItemDeserializer itemDeserializer;
    final TBTrackingPixel trackingPixel;

    /**
     * Seeds the list with the creating pixel's URL, so a new per-event entry is never empty.
     */
    PixelUrlList(TaboolaApiClient.RecommendationItemDeserializer deserializer, TBTrackingPixel pixel) {
        this.itemDeserializer = deserializer;
        this.trackingPixel = pixel;
        add(this.trackingPixel.getUrl());
    }
}
