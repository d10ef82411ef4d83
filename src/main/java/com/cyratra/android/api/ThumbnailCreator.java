/*
 * Parcelable creator for the nested TBRecommendationItem.Thumbnail type. Reading goes through
 * Thumbnail's Parcel constructor, and newArray allocates a Thumbnail array of the requested size.
 */
package com.cyratra.android.api;

import android.os.Parcel;
import android.os.Parcelable;

final class ThumbnailCreator implements Parcelable.Creator<TBRecommendationItem.Thumbnail> {
    @Override
    public TBRecommendationItem.Thumbnail createFromParcel(Parcel in) {
        return new TBRecommendationItem.Thumbnail(in);
    }

    @Override
    public TBRecommendationItem.Thumbnail[] newArray(int size) {
        return new TBRecommendationItem.Thumbnail[size];
    }
}
